package com.zalvevio.progene.workflow.editor.graph;

/**
 * Receives the outcome of highlighting a path: whether a path was found and whether errors were
 * found.
 */
public interface WorkflowGraphEditorListener {

    /**
     * Notifies that a highlight of a workflow has been made.
     */
    void highlighted(boolean pathFound, boolean errorsFound);
    
}
