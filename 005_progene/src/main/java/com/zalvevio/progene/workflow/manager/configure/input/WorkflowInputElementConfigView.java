/*
 * Lays out the wizard page for a workflow input element. It has an "Input" panel holding the
 * interpreter's input key and an "Advanced" panel in which the import-command key is shown by an
 * InputPreconfigureWidget. The inherited warning label follows both panels. The preconfigure
 * widget is created once while the page is populated and is reused by restoreToFactory. A factory
 * restore therefore needs populateComponent to have run first, and populating a second time throws
 * IllegalStateException.
 */
package com.zalvevio.progene.workflow.manager.configure.input;

import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.clc.gui.wizard.WizardContentsFactory;
import com.zalvevio.api.clc.workflows.InputWorkflowElementInterpreter;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.workflow.manager.configure.WorkflowConfigurationWidgetContainer;
import com.zalvevio.progene.workflow.manager.configure.WorkflowConfigurationWizardState;
import com.zalvevio.progene.workflow.manager.configure.contribute.WorkflowElementConfigInput;
import com.zalvevio.progene.workflow.manager.configure.validation.WorkflowConfigurationValidator;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.util.Collections;

class WorkflowInputElementConfigView extends WorkflowConfigurationWidgetContainer {

    private final WorkflowConfigurationWizardState wfState;
    private final WorkbenchManager manager;
    private final InputWorkflowElementInterpreter interpreter;
    private final WorkflowElementConfigInput configInput;
    /**
     * Fixed to the interpreter's import-command key at construction; the Advanced panel registers
     * its custom widget under this key.
     */
    private final Key<?> preSelectedAutoImportKey;

    /**
     * Null until initInputPreconfigureWidget runs; the two guarded methods below depend on that.
     */
    private InputPreconfigureWidget inputPreconfigureWidget;

    WorkflowInputElementConfigView(
        WorkflowConfigurationWizardState state,
        WorkflowConfigurationValidator validation,
        WizardContentsFactory wizardContentsFactory,
        WorkbenchManager manager,
        InputWorkflowElementInterpreter interpreter,
        WorkflowElementConfigInput configInput
    ) {
        super(
                state,
                validation,
                true,
                wizardContentsFactory,
                Collections.emptySet(),
                WorkflowWorkbenchTool.ONLY_PUBLIC_GROUP
        );

        this.wfState = state;
        this.manager = manager;
        this.interpreter = interpreter;
        this.configInput = configInput;

        this.preSelectedAutoImportKey = interpreter.importCommandKey;
    }

    @Override
    protected void populateComponent() {
        addInputGroup();
        addImportGroup();

        ClcWizardStepLayout comp = getComponent();
        // Added after both panels, so the warning label sits below the Input and Advanced groups.
        comp.addSingleComponent(warningLabel);
    }

    private void addInputGroup() {
        beginPanelForKeys();
        addKey(interpreter.inputKey);
        endAndAddPanelForKeys("Input");
    }

    private void addImportGroup() {
        // The widget must exist before store and addToWorkflowContainer use it in the next steps.
        initInputPreconfigureWidget();
        beginPanelForKeys();
        // The current key is switched to the import-command key before store associates the custom
        // widget with it.
        wizardState.setCurrentKey(preSelectedAutoImportKey);
        store(preSelectedAutoImportKey, inputPreconfigureWidget);
        // The widget places its own components into this container while the Advanced panel is
        // still open, so they land in that panel.
        inputPreconfigureWidget.addToWorkflowContainer(this);
        endAndAddPanelForKeys("Advanced");
    }

    @Override
    protected void restoreToFactory() {
        // The base reset runs first, then the preconfigure widget is reset on its own;
        // getInputPreconfigureWidget throws if the page was never populated.
        super.restoreToFactory();
        getInputPreconfigureWidget().restoreToDefault();
    }

    void initInputPreconfigureWidget() {
        // A second call would replace the widget already stored and added to the page, so it is
        // refused.
        if (null != inputPreconfigureWidget) {
            throw new IllegalStateException("The input preconfigure widget has already been initialized");
        }
        ClcObjectKey inputKey = interpreter.inputKey;
        this.inputPreconfigureWidget
                = new InputPreconfigureWidget(wfState, manager, configInput, inputKey, preSelectedAutoImportKey);
    }

    InputPreconfigureWidget getInputPreconfigureWidget() {
        // Callers that run before addImportGroup fail here instead of receiving null.
        if (null == inputPreconfigureWidget) {
            throw new IllegalStateException("The input preconfigure widget has not been initialized");
        }
        return inputPreconfigureWidget;
    }
}
