package com.zalvevio.progene.base.workflow.editor;

import com.zalvevio.api.base.util.Named;

import java.util.List;

/**
 * A named group of elements in an editable workflow; the editor draws it as one collapsible box.
 */
public interface EditableWorkflowGroup extends WorkflowLocatable, WorkflowNumbered, Named {

    String CLASS_KEY = "workflow_group";

    @Override
    String getName();

    /** The grouped elements, in the order they were added. */
    List<EditableWorkflowElement> getElements();

    void removeElement(EditableWorkflowElement element);

    boolean isEmpty();

    /** Undo blocks go to the workflow the group belongs to. */
    void startUndoBlock(String name);

    void endUndoBlock();
}
