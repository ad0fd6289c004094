/*
 * Gives the workflow configuration builder its first wizard step, a new
 * BatchConfigurationBranchStepModel built on the shared handle and chained to the next step the
 * builder passes in.
 */
package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationBuilder;

public class BatchConfigurationStepProvider implements WorkflowConfigurationBuilder.FirstStepProvider {
	private final BatchConfigurationHandle handle;

	public BatchConfigurationStepProvider(BatchConfigurationHandle handle) {
		this.handle = handle;
	}

	@Override
	public ClcWizardStepModel buildFirstStep(ClcWizardStepModel next) {
		return new BatchConfigurationBranchStepModel(this.handle, next);
	}
}
