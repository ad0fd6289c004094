/*
 * Model of a configuration step for a workflow element that can be batched. It extends the normal
 * configuration step with the batchable input, the registrant that handles that input, and a
 * filter registry shared with other steps. The model is also its own filter key. The batching flag
 * is kept in the view's checkbox: the model reads it from there and saves and restores it together
 * with the superclass state.
 */
package com.zalvevio.progene.workflow.execution.batch.element;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ParameterGroup;
import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflow.batchable.BatchableElementInput;
import com.zalvevio.api.clc.workflow.batchable.BatchableElementRegistrant;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.progene.workflow.execution.batch.batchable.BatchableFilterKey;
import com.zalvevio.progene.workflow.execution.batch.batchable.BatchableFilters;
import com.zalvevio.progene.workflow.execution.batch.batchable.BatchableWorkflowStep;
import com.zalvevio.progene.workflow.manager.configure.WorkflowConfigurationStepModel;

import java.util.function.Predicate;

/**
 * Implementation of a configuration step where some of the keys relates to an element which can be batched.
 */
public class BatchableWorkflowElementConfigurationStepModel extends WorkflowConfigurationStepModel implements BatchableWorkflowStep, BatchableFilterKey {

    /**
     * UKEY of the "Batching" parameter
     */
    private static final String BATCHING_UKEY = "batching";

    private final BatchableElementInput batchableInput;

    private final BatchableElementRegistrant batchableRegistrant;

    /**
     * This registry is shared, but this step only reads the entry stored under its own key.
     */
    private final BatchableFilters batchableFilters;

    public BatchableWorkflowElementConfigurationStepModel(AlgoParameters params,
                                                          ClcWizardStepModel nextStep,
                                                          WorkflowElement element,
                                                          ParameterGroup current,
                                                          boolean allowEmptyObjectSelection,
                                                          WorkflowRole role,
                                                          Predicate<Pair<WorkflowElement, String>> ignoreParametersInUserState,
                                                          BatchableElementInput batchableInput,
                                                          BatchableElementRegistrant batchableRegistrant,
                                                          BatchableFilters batchableFilters) {
        super(
                params,
                nextStep,
                element,
                current,
                allowEmptyObjectSelection,
                role,
                ignoreParametersInUserState
        );
        this.batchableInput = batchableInput;
        this.batchableRegistrant = batchableRegistrant;
        this.batchableFilters = batchableFilters;
    }

    @Override
    public BatchableWorkflowElementConfigurationStepView getView() {
        // Assumes the superclass holds a BatchableWorkflowElementConfigurationStepView. With any
        // other view, this method and every batching query throw ClassCastException.
        return (BatchableWorkflowElementConfigurationStepView) super.getView();
    }

    // Below is methods of the BatchableWorkflowStep:

    @Override
    public boolean isBatching() {
        // Delegates to the view, so this is true only while the checkbox is both ticked and
        // enabled.
        return getView().isBatching();
    }

    @Override
    public BatchableFilterKey getFilterKey() {
        // The step itself is the key, so a filter is found only if setFilter was called with this
        // step object or one equal to it.
        return this;
    }

    // Below is methods of the BatchableWorkflowElementConfigurationStepModel:

    public String getBatchingDisabledReason() {
        // Null means batching is allowed. The view disables the checkbox for any non-null text and
        // shows that text as its tooltip.
        return this.batchableRegistrant.getBatchingDisabledReason(batchableInput);
    }

    public BatchableElementInput getBatchableInput() {
        return batchableInput;
    }

    public BatchableElementRegistrant getBatchableRegistrant() {
        return batchableRegistrant;
    }

    public BatchableFilters.InputFilter getInputFilterIfSet() {
        // The registered supplier is called on every request, so each call may return a new
        // filter. Returns null when no filter was set for this step.
        return this.batchableFilters.getFilterIfSet(getFilterKey());
    }

    @Override
    public State saveState() {
        State state = super.saveState();
        // Saves the effective value, so a ticked checkbox that is disabled is saved as false.
        state.put(BATCHING_UKEY, isBatching());
        return state;
    }

    @Override
    public void loadState(State state) {
        super.loadState(state);
        // A state saved without this entry gives null, and the checkbox is then left as it is.
        Boolean batching = (Boolean) state.get(BATCHING_UKEY, Boolean.class);
        if (batching != null) {
            getView().setBatching(batching);
        }
    }
}
