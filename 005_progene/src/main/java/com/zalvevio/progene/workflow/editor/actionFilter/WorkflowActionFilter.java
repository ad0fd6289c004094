package com.zalvevio.progene.workflow.editor.actionFilter;

/**
 * A predicate that decides which actions the workflow editor shows.
 */
public interface WorkflowActionFilter {
    /**
     * Filters the given subject based on the filter implementation.
     * @return true when the subject is kept (i.e. shown), false when it is removed from view
     */
    boolean filter(WorkflowActionFilterSubject filterSubject);

}
