package com.zalvevio.progene.base.workflow.event;

import com.zalvevio.api.free.datatypes.framework.listener.ObjectEvent;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;

/**
 * The channels (handlers) of an element changed, e.g. after a new configuration; connections to
 * handlers that are gone must be removed and the ports redrawn.
 */
public class WorkflowChannelChangeEvent extends ObjectEvent {

    private final EditableWorkflowElement element;

    public WorkflowChannelChangeEvent(Object workflow, EditableWorkflowElement element) {
        super(workflow);
        this.element = element;
    }

    public EditableWorkflowElement getElement() {
        return element;
    }
}
