package com.zalvevio.progene.workflow.guide.opencopy;

import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;

/**
 * Hooks that run around the opening of a workflow copy. beforeOpen can cancel the opening, and
 * afterOpen can adjust the copy in the editor.
 */
public interface OpenCopyOfWorkflowAddOn {

	/**
	 * Before the copy of a workflow is opened.
	 * @return true to continue with the opening. False to abort the opening.
	 */
	boolean beforeOpen();

	/**
	 * After the copy of the workflow have been opened. At this point, the
	 * Workflow Editor has been opened.
	 * Note: this is <em>not</em> called after the Workflow Editor has actually
	 * been run. At this point in time, the contents of all text fields will only
	 * be set in the Editor data model.
	 */
	void afterOpen(EditableWorkflow editableWorkflow);
}
