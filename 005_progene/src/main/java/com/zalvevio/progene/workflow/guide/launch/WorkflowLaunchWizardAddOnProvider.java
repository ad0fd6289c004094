package com.zalvevio.progene.workflow.guide.launch;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;

public interface WorkflowLaunchWizardAddOnProvider {

    /**
     * Returns the step shown after the execution environment; returning nextStep adds no step.
     */
    ClcWizardStepModel getAfterExecutionEnvironment(WorkflowLaunchWizardAddOnInput input, ClcWizardStepModel nextStep);
}
