/*
 * Generic base for connectors. O is the kind of thing being added, and counterPart lists its
 * candidate handlers on the other side of the connection.
 */
package com.zalvevio.progene.workflow.editor.menu;

import com.zalvevio.progene.base.workflow.editor.EditableWorkflowHandler;

import java.util.Collection;

abstract class Connector<O> {

    protected abstract void addToWorkflow(O o, EditableWorkflowHandler handler);

    protected abstract Collection<EditableWorkflowHandler> counterPart(O o);

}
