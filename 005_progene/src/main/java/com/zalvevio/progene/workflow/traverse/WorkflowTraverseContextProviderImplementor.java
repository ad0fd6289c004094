/*
 * Supplies traversal contexts. It returns either the shared editable-only singleton or a new
 * GeneralWorkflowTraverseContext that also resolves installed elements through the workbench
 * manager.
 */
package com.zalvevio.progene.workflow.traverse;

import com.zalvevio.api.clc.base.workflow.traverse.WorkflowTraverseContext;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.WorkflowTraverseContextProvider;
import com.zalvevio.progene.base.workflow.traverse.EditableWorkflowTraverseContext;

public class WorkflowTraverseContextProviderImplementor implements WorkflowTraverseContextProvider.Implementor {
	
	@Override
	public WorkflowTraverseContext forEditable() {
		return EditableWorkflowTraverseContext.INSTANCE;
	}
	
	@Override
	public WorkflowTraverseContext forEditableOrInstalled(final WorkbenchManager manager) {
		return new GeneralWorkflowTraverseContext(manager);
	}
	
	/**
	 * Installed lookups use the same combined context, which still routes editable elements to the
	 * editable singleton; each call builds a new context with empty caches.
	 */
	@Override
	public WorkflowTraverseContext forInstalled(final WorkbenchManager manager) {
		return this.forEditableOrInstalled(manager);
	}
	
}
