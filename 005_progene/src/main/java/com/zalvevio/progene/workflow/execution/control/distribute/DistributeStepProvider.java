/*
 * Supplies the first wizard step for this distribute configuration. It returns a new
 * DistributeBranchStepModel built from the shared handle, the step-model lookup and the incoming
 * step, which is handed on to that model rather than returned directly.
 */
package com.zalvevio.progene.workflow.execution.control.distribute;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationBuilder;
import com.zalvevio.progene.workflow.execution.WorkflowWizardStepModelLookup;

public class DistributeStepProvider implements WorkflowConfigurationBuilder.FirstStepProvider {
    
    private final DistributeHandle handle;
    private final WorkflowWizardStepModelLookup stepModelLookup;
    
    public DistributeStepProvider(DistributeHandle handle, WorkflowWizardStepModelLookup stepModelLookup) {
        this.handle = handle;
        this.stepModelLookup = stepModelLookup;
    }
    
    @Override
    public ClcWizardStepModel buildFirstStep(ClcWizardStepModel step) {
        return new DistributeBranchStepModel(handle, stepModelLookup, step);
    }
}
