/*
 * Represents one wizard step that configures a single workflow element's parameters. It extends
 * the algorithm step model with a workflow-specific view, a commit rule for empty object
 * selections, a role-based restore permission, and descriptions built from the element and its
 * current parameter group. When saved state is loaded, the parameters picked by the ignore
 * predicate are set aside first and put back afterwards, so the loaded state does not replace
 * them. Help lookups go through WorkflowWorkbenchTool, using the element and the wizard model's
 * manager.
 */
package com.zalvevio.progene.workflow.manager.configure;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.algorithm.parameter.ParameterGroup;
import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.gui.wizard.WizardWidget;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;
import com.zalvevio.api.free.help.HelpUser;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.progene.workflow.WorkflowWidgetChangeListener;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

public class WorkflowConfigurationStepModel
        extends AlgoWizardStepModel
        implements WorkflowWidgetChangeListener {

    private final WorkflowElement element;
    private final ParameterGroup current;
    private final boolean allowEmptyObjectSelection;
    private final WorkflowRole role;
    private final Predicate<Pair<WorkflowElement, String>> ignoreParametersInUserState;

    public WorkflowConfigurationStepModel(AlgoParameters params, ClcWizardStepModel nextStep, WorkflowElement element, ParameterGroup current, boolean allowEmptyObjectSelection, WorkflowRole role, Predicate<Pair<WorkflowElement, String>> ignoreParametersInUserState) {
        super(params, nextStep);
        this.element = element;
        this.current = current;
        this.allowEmptyObjectSelection = allowEmptyObjectSelection;
        this.role = role;
        this.ignoreParametersInUserState = ignoreParametersInUserState;
    }

    public AbstractWorkflowConfigurationWidgetContainer getView() {
        // The view is cast to the workflow container; any other view type would fail here with a
        // ClassCastException.
        return (AbstractWorkflowConfigurationWidgetContainer) super.getView();
    }

    public boolean triggerRebuildView() {
        return getView().triggerRebuildUI();
    }

    @Override
    public void widgetChanged(WizardWidget widget) {
        // When empty selection is allowed, isCommitable is always true, so a change notice is
        // needed only when emptiness can block committing.
        if (!this.allowEmptyObjectSelection) {
            fireModelChanged();
        }
    }

    public WorkflowElement getElement() {
        return this.element;
    }

    @Override
    public boolean isCommitable() {
        // Committing is blocked only when the view has empty object keys and empty selection is
        // not allowed.
        if (getView().hasEmptyObjectKeys()) {
            return this.allowEmptyObjectSelection;
        }
        return true;
    }

    @Override
    public void stepEntered() {
        super.stepEntered();
    }

    @Override
    public void stepExited() {
        super.stepExited();
    }

    @Override
    public void restoreToFactory() {
        getView().restoreToFactory();
    }

    public boolean canRestore() {
        // Only the CREATOR and ENDUSER roles may restore factory settings.
        return (this.role == WorkflowRole.CREATOR || this.role == WorkflowRole.ENDUSER);
    }

    public String getUniqueStepID() {
        // The element's unique id serves as the step id, so every step built for one element gets
        // the same id.
        return this.element.getUniqueId();
    }

    public String getShortDescription() {
        // For example, the title "Trim" for element "Trim reads" gives "Trim (Trim reads)", and if
        // the two texts match, only one is shown.
        String simpleDescription = getSimpleDescription();
        if (!simpleDescription.equals(this.element.getName())) {
            return simpleDescription + " (" + this.element.getName() + ")";
        }
        return simpleDescription;
    }

    public String getDescription() {
        return getSimpleDescription();
    }

    private String getSimpleDescription() {
        // With no group or no group title, the element name becomes the description.
        if (this.current == null || this.current.getTitle() == null) {
            return this.element.getName();
        }
        String cTitle = this.current.getTitle();
        // A title that starts in lowercase is turned into an action, so "quality limits" becomes
        // "Set quality limits", while "Quality limits" is kept as it is.
        return (Character.isLowerCase(cTitle.charAt(0)) ? ("Set " + this.current.getTitle()) : cTitle);
    }

    @Override
    public void loadState(State state) {
        // Must run before super.loadState, because the parameters to keep are gathered from their
        // values before the load.
        Map<String, Parameter<?>> retainParameters = selectParametersToIgnore();
        super.loadState(state);
        // An empty map means nothing was picked, so nothing is restored.
        if (retainParameters.size() > 0) {
            this.parameters.restoreFromMap(retainParameters);
        }
    }

    private Map<String, Parameter<?>> selectParametersToIgnore() {
        // A null predicate retains nothing; otherwise each parameter name is tested as a pair with
        // this element.
        if (this.ignoreParametersInUserState != null) {
            Map<String, Parameter<?>> retainParameters = new HashMap<>();
            Map<String, Parameter<?>> parameterMap = this.parameters.asMap();
            for (Map.Entry<String, Parameter<?>> entry : parameterMap.entrySet()) {
                String parameterName = entry.getKey();
                Pair<WorkflowElement, String> ignoreKey = Pair.of(this.element, parameterName);
                if (this.ignoreParametersInUserState.test(ignoreKey)) {
                    retainParameters.put(parameterName, entry.getValue());
                }
            }
            return retainParameters;
        }
        return Collections.emptyMap();
    }

    protected String getHelpId() {
        // Returns an empty id when the element has no help.
        ClcWizardModel wizardModel = getModel();
        HelpUser retrieveHelp = WorkflowWorkbenchTool.retrieveHelp(this.element, wizardModel.getManager());
        return (retrieveHelp == null) ? "" : retrieveHelp.getHelpID();
    }

    protected String getHelpSetName() {
        ClcWizardModel wizardModel = getModel();
        HelpUser retrieveHelp = WorkflowWorkbenchTool.retrieveHelp(this.element, wizardModel.getManager());
        return (retrieveHelp == null) ? "" : retrieveHelp.getHelpSetName();
    }

    @Override
    public String toString() {
        return this.element.toString();
    }
}
