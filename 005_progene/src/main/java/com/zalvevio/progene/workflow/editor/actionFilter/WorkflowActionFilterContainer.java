/*
 * Lets callers add WorkflowActionFilter instances to an implementing object and remove them again.
 */
package com.zalvevio.progene.workflow.editor.actionFilter;

public interface WorkflowActionFilterContainer {

    public void addActionFilter(WorkflowActionFilter filter);
    public void removeActionFilter(WorkflowActionFilter filter);
}
