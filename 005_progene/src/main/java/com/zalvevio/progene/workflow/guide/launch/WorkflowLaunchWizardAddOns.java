/*
 * Holds one static add-on provider for all workflow launch wizards, replaceable at runtime. The
 * default provider returns the given next step, so no extra step follows the execution environment
 * step.
 */
package com.zalvevio.progene.workflow.guide.launch;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;

public class WorkflowLaunchWizardAddOns {

    /**
     * Shared by all workflow launch wizards; the default adds no step until another provider is set.
     */
    private static WorkflowLaunchWizardAddOnProvider addOnProvider = new BasicWorkflowWizardAddOnProvider();

    public static WorkflowLaunchWizardAddOnProvider getAddOnProvider() {
        return addOnProvider;
    }

    public static void setAddOnProvider(WorkflowLaunchWizardAddOnProvider addOnProvider) {
        WorkflowLaunchWizardAddOns.addOnProvider = addOnProvider;
    }

    private static class BasicWorkflowWizardAddOnProvider implements WorkflowLaunchWizardAddOnProvider {

        @Override
        public ClcWizardStepModel getAfterExecutionEnvironment(WorkflowLaunchWizardAddOnInput input, ClcWizardStepModel nextStep) {
            // Handing back nextStep means no extra step is added, which is the interface's "no
            // step" case.
            return nextStep;
        }
    }
}
