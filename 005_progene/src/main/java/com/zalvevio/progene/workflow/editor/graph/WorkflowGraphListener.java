package com.zalvevio.progene.workflow.editor.graph;

/**
 * Allows client to listen to certain events that occurs
 * in the workflow editor graph.
 */
public interface WorkflowGraphListener {
    
    /**
     * Indicates that something in the graph
     * has been modified.
     * @param e - the event that has occurred
     */
    void graphChanged(Object e);
    
}
