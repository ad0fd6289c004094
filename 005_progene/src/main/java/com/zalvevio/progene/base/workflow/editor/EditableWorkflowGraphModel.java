package com.zalvevio.progene.base.workflow.editor;

/**
 * The layout of a workflow graph. The workflow keeps its serialised form and hands it to the
 * editor's graph model, which turns it into the model the graph shows.
 */
public interface EditableWorkflowGraphModel {

    /** The current model in serialised form. */
    String serialize();

    /** The model built from a serialised form (null or empty gives an empty model). */
    Object deSerialize(String serialized);
}
