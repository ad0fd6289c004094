/*
 * Supplies the first wizard step for a workflow that uses reference data, as a
 * WorkflowReferenceDataSetStepModel. buildFirstStep gives that model the workflow, the incoming
 * step, a parameters source, and an execution environment source. The environment source calls the
 * subclass's abstract getter on every get(), so the step model sees whatever environment is
 * selected at that moment rather than at build time. Subclasses supply both the environment and
 * the parameters source.
 */
package com.zalvevio.progene.workflow.execution.refdata;

import com.zalvevio.api.base.math.misc.Source;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationBuilder;
import com.zalvevio.progene.workflow.execution.SharedAlgoParametersSource;

/**
 * Provider section of controller for building wizard pages for workflows using reference data.
 *
 */
public abstract class SelectReferenceDataSetStepProvider implements WorkflowConfigurationBuilder.FirstStepProvider {

    /**
     * Passed unchanged to every step model this provider builds.
     */
    private final Workflow workflow;

    public SelectReferenceDataSetStepProvider(Workflow workflow) {
        this.workflow = workflow;
    }

    @Override
    public ClcWizardStepModel buildFirstStep(ClcWizardStepModel step) {
        // Each call creates a fresh source object; all of them read from this same provider.
        SelectReferenceDataSetStepProviderExecutionEnvironmentSource exeEnvSource = new SelectReferenceDataSetStepProviderExecutionEnvironmentSource();
        SharedAlgoParametersSource algoParametersSource = getAlgoParametersSource();
        return new WorkflowReferenceDataSetStepModel(workflow, step, exeEnvSource, algoParametersSource);
    }

    protected abstract AlgoExecutionEnvironment getSelectedAlgoExecutionEnvironment();

    protected abstract SharedAlgoParametersSource getAlgoParametersSource();

    /**
     * Supplies the execution environment currently selected in the provider.
     */
    private class SelectReferenceDataSetStepProviderExecutionEnvironmentSource implements Source<AlgoExecutionEnvironment> {

        /**
         * Delegates on each call instead of storing a value, so later changes to the selected
         * environment are seen.
         */
        @Override
        public AlgoExecutionEnvironment get() {
            return getSelectedAlgoExecutionEnvironment();
        }
    }
}
