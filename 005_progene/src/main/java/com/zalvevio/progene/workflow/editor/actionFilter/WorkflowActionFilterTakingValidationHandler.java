/*
 * Filter that must be given the EditableWorkflowHandler that candidate actions are checked
 * against.
 */
package com.zalvevio.progene.workflow.editor.actionFilter;

import com.zalvevio.progene.base.workflow.editor.EditableWorkflowHandler;

public interface WorkflowActionFilterTakingValidationHandler extends WorkflowActionFilter {
    void setValidationHandler(EditableWorkflowHandler validator);
}
