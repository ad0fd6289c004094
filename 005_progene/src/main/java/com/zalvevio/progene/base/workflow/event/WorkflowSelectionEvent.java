/*
 * Carries a snapshot of the selected workflow elements, with the workflow as the event source, so
 * listeners on other views can apply the same selection.
 */
package com.zalvevio.progene.base.workflow.event;

import com.zalvevio.api.free.datatypes.framework.listener.ObjectEvent;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The selection in the workflow graph changed; other views of the same workflow follow it.
 */
public class WorkflowSelectionEvent extends ObjectEvent {

    private final List<EditableWorkflowElement> selectedElements;

    public WorkflowSelectionEvent(EditableWorkflow workflow, List<? extends EditableWorkflowElement> selectedElements) {
        super(workflow);
        // The list is copied before it is wrapped, so later changes to the caller's list do not
        // show through, and callers of the getter cannot modify it.
        this.selectedElements = Collections.unmodifiableList(new ArrayList<EditableWorkflowElement>(selectedElements));
    }

    public List<EditableWorkflowElement> getSelectedElements() {
        return selectedElements;
    }
}
