/*
 * Wraps an existing workbench object so it can be offered as workflow input. Its name and string
 * form both come from the wrapped object, and its type is always CLC_OBJECT.
 */
package com.zalvevio.progene.base.workflow.input;

import com.zalvevio.api.free.datatypes.ClcObject;

/**
 * An existing workbench object as workflow input.
 */
public class ClcObjectAsWorkflowInputObject implements WorkflowInputObject {

    private final ClcObject object;

    public ClcObjectAsWorkflowInputObject(ClcObject object) {
        this.object = object;
    }

    public ClcObject getObject() {
        return object;
    }

    @Override
    public String getName() {
        return object.getName();
    }

    @Override
    public WorkflowInputObjectType getType() {
        return WorkflowInputObjectType.CLC_OBJECT;
    }

    @Override
    public String toString() {
        return getName();
    }
}
