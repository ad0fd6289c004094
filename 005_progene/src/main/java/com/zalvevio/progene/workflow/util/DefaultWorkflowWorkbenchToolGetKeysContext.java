/*
 * Key-lookup context that exposes the given workbench manager and answers multiplicity queries
 * through the default source, so every multiplicity comes back null. The manager is stored as
 * given, without a null check.
 */
package com.zalvevio.progene.workflow.util;

import com.zalvevio.api.base.math.misc.DoubleInt;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class DefaultWorkflowWorkbenchToolGetKeysContext implements WorkflowWorkbenchToolGetKeysContext {
	
	private final WorkbenchManager manager;
	private final WorkflowInputMultiplicitySource workflowInputMultiplicitySource;
	
	public DefaultWorkflowWorkbenchToolGetKeysContext(final WorkbenchManager manager) {
		this.manager = manager;
		this.workflowInputMultiplicitySource = DefaultWorkflowInputMultiplicitySource.INSTANCE;
	}
	
	@Override
	public WorkbenchManager getManager() {
		return this.manager;
	}
	
	@Override
	public DoubleInt getWorkflowInputMultiplicity(final WorkflowElement wfInputElement) {
		return this.workflowInputMultiplicitySource.getWorkflowInputMultiplicity(wfInputElement);
	}
	
}
