package com.zalvevio.progene.base.workflow.editor;

import com.zalvevio.api.base.framework.Identifiable;
import com.zalvevio.api.base.workflow.WorkflowIdentifiable;

/**
 * Something in a workflow that carries an execution number in its unique id (elements and
 * groups). The number tells apart objects of the same class key, as in "Trim (2)".
 */
public interface WorkflowNumbered extends WorkflowIdentifiable, Identifiable {

    @Override
    String getClassKey();

    String getName();

    void setName(String name);

    /** Sets the number; the unique id changes with it. */
    void setExecutionNumber(int executionNumber);
}
