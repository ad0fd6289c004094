// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.upstream;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;

/** What a contributor of steps upstream of the batch configuration is given. */
public interface UpstreamOfBatchContributorInput {
    Workflow getWorkflow();

    UpstreamAlgoParametersSource getAlgoParametersSource();

    UpstreamBatchConfigurationSourceReceiver getUpstreamBatchConfigurationSourceReceiver();

    void addUpstreamStepProvider(UpstreamStepProvider upstreamStepProvider);

    boolean hasKeysToCheck(WorkflowElement element);

    /** The element's standard configuration step, leading to next. */
    ClcWizardStepModel buildDefaultStep(WorkflowElement element, ClcWizardStepModel next);
}
