/*
 * Builds the single wizard step that edits a workflow input element. supports accepts an element
 * only when it is an input action and the wizard runs in EDIT mode. getConfigurationSteps then
 * reads the input key and the import-command key from an InputWorkflowElementInterpreter over the
 * element's parameters. It prepares the wizard state and validator for those two keys through the
 * context, and attaches a WorkflowInputElementConfigView as the step's view and as a widget change
 * listener on that state.
 */
package com.zalvevio.progene.workflow.manager.configure.input;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.KeyChecker;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.gui.wizard.WizardContentsFactory;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.InputWorkflowElementInterpreter;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationMode;
import com.zalvevio.progene.workflow.manager.configure.WorkflowConfigurationStepModel;
import com.zalvevio.progene.workflow.manager.configure.WorkflowConfigurationWizardState;
import com.zalvevio.progene.workflow.manager.configure.contribute.WorkflowElementConfigContext;
import com.zalvevio.progene.workflow.manager.configure.contribute.WorkflowElementConfigContributor;
import com.zalvevio.progene.workflow.manager.configure.contribute.WorkflowElementConfigInput;
import com.zalvevio.progene.workflow.manager.configure.validation.WorkflowConfigurationValidator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class WorkflowInputElementConfigContributor implements WorkflowElementConfigContributor {

    /**
     * Shared instance; the class declares no fields, so one object can serve every caller.
     */
    public static final WorkflowInputElementConfigContributor INSTANCE = new WorkflowInputElementConfigContributor();

    public static void assertStripDefaultsFromPreconfigured() {
    }

    @Override
    public boolean supports(WorkflowElementConfigInput input, WorkflowElementConfigContext ctx) {
        WorkflowElement inputElement = input.getElement();
        // Elements that are not input actions are rejected before the mode is looked at.
        if (!WorkflowBaseTool.isInputAction(inputElement)) {
            return false;
        }

        WorkflowConfigurationMode configurationMode = ctx.getConfigurationMode();
        // Every mode other than EDIT, including a null mode, makes this contributor decline.
        if (WorkflowConfigurationMode.EDIT != configurationMode) {
            return false;
        }

        return true;
    }

    @Override
    public Collection<? extends WorkflowConfigurationStepModel> getConfigurationSteps(
        WorkflowElementConfigInput input,
        WorkflowElementConfigContext ctx,
        ClcWizardStepModel nextStep
    ) {
        WorkflowElement element = input.getElement();
        AlgoParameters algoParameters = input.getAlgoParameters();
        WorkflowConfigurationStepModel model = ctx.createStepModel(element, algoParameters, nextStep);

        InputWorkflowElementInterpreter interpreter = new InputWorkflowElementInterpreter(algoParameters);
        // The same two-key list is passed to both prepareState and createValidator, so the wizard
        // state and the validator cover exactly the same keys.
        Collection<Key<?>> keys = Arrays.asList(interpreter.inputKey, interpreter.importCommandKey);

        WorkbenchManager manager = ctx.getManager();
        // The key checker is built from the interpreter with the workbench manager and is the only
        // checker handed to prepareState.
        KeyChecker keyChecker = interpreter.createKeyChecker(manager);
        Collection<KeyChecker> checkers = Collections.singleton(keyChecker);
        // The state has to exist before the validator and the view are built, since both receive
        // it.
        WorkflowConfigurationWizardState wizardState = ctx.prepareState(element, model, keys, checkers);

        WorkflowConfigurationValidator validator = ctx.createValidator(element, keys, wizardState);

        WizardContentsFactory wizardContentsFactory = ctx.getWizardContentsFactory();
        WorkflowInputElementConfigView view = new WorkflowInputElementConfigView(wizardState,
                validator, wizardContentsFactory, manager, interpreter, input);
        // The view is set on the model first and then registered as a change listener, so changes
        // made through the state reach the view that renders this step.
        model.setView(view);
        wizardState.addWorkflowWidgetChangeListener(view);

        // Exactly one step model is returned for an input element.
        return Collections.singleton(model);
    }
}
