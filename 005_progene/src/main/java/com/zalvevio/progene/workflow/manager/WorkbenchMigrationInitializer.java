/*
 * Copies state from a source element onto a new element during migration: the element is first
 * adopted into the shared workbench, then it takes the source's execution number, parameters, role
 * mapping, parameter names and location.
 */
package com.zalvevio.progene.workflow.manager;

import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.workflow.MigrationInitialiser;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

final class WorkbenchMigrationInitializer implements MigrationInitialiser {

	public void init(final EditableWorkflowElement element, final EditableWorkflowElement source) {
		WorkflowWorkbenchTool.adoptWorkflowElement(element, WorkbenchManager.getSharedInstance());
		element.setExecutionNumber(WorkflowWorkbenchTool.getExecutionNumber(source));
		element.setParameters(source.getParameters());
		element.setParametersByRole(source.getParametersByRole());
		element.setParameterNames(source.getParameterNames());
		element.setLocation(source.getLocation());
	}
}
