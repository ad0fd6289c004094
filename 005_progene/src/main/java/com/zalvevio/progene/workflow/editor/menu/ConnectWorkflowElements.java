/*
 * Base for connectors that link elements already in the workflow. It rejects an element paired
 * with itself and leaves the handler compatibility check to subclasses.
 */
package com.zalvevio.progene.workflow.editor.menu;

import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowHandler;

abstract class ConnectWorkflowElements extends Connector<EditableWorkflowElement> {

    protected final boolean isValidElement(EditableWorkflowElement target, EditableWorkflowElement source) {
        // Uses equals, so two distinct objects that compare equal also count as the same element.
        return ! target.equals(source);
    }

    protected abstract boolean canBeConnected(EditableWorkflowElement element, EditableWorkflowHandler handler);
}
