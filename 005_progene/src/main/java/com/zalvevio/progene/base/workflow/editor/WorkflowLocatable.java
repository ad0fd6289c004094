package com.zalvevio.progene.base.workflow.editor;

import com.zalvevio.api.base.math.misc.DoubleDouble;

/**
 * Something that has a place in the workflow graph: an element or a group.
 */
public interface WorkflowLocatable {

    DoubleDouble getLocation();

    void setLocation(DoubleDouble location);

    /** The id of the graph cell that shows this object. */
    String getCellId();
}
