/*
 * Adapts the input channel menu for a parameter channel. After the inherited checks pass, it adds
 * a parameter check through WorkflowGraphTool.isParameterEnabled, fed with the connections already
 * on this channel. The check is placed both in canWorkflowContextMenuBeShown and in
 * isElementConnectingPossible. Since the inherited menu check calls isElementConnectingPossible, a
 * menu item's enablement reaches canParameterBeConnected through both overrides.
 */
package com.zalvevio.progene.workflow.editor.menu;

import com.zalvevio.api.base.misc.ExplainedBoolean;
import com.zalvevio.api.base.workflow.WorkflowTool;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowConnection;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowHandler;
import com.zalvevio.progene.workflow.editor.EditableWorkflowManager;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraphEditor;
import com.zalvevio.progene.workflow.editor.util.WorkflowGraphTool;

import java.awt.Component;
import java.util.Collection;

/**
 * The context menu shown by clicking on a parameter channel in the canvas when editing the workflow graph.
 * 
 */
final class WorkflowParameterPortPopup extends WorkflowInputPortPopup {

    /**
     * For serialization
     */
    private static final long serialVersionUID = 1L;

    WorkflowParameterPortPopup(final Component owner, final EditableWorkflowElement workflowElement, final EditableWorkflowManager workflowEditor,
        final EditableWorkflowHandler handler, final EditableWorkflow workflow, final WorkflowGraphEditor graphEditor) {
        // Passes the arguments through in the same order; the inherited constructor does the
        // reordering for its superclass.
        super(owner, workflowElement, workflowEditor, handler, workflow, graphEditor);
    }

    @Override
    protected ExplainedBoolean canWorkflowContextMenuBeShown(String sourceElementClassKey) {
        // The inherited checks run first, and their explanation is returned unchanged when they
        // fail.
        ExplainedBoolean canWorkflowInputMenuBeShown = super.canWorkflowContextMenuBeShown(sourceElementClassKey);
        if (!canWorkflowInputMenuBeShown.getValue()) {
            return canWorkflowInputMenuBeShown;
        }
        return canParameterBeConnected();
    }

    private ExplainedBoolean canParameterBeConnected() {
        Collection<EditableWorkflowConnection> established = WorkflowTool.findConnectionForTarget(this.workflow, this.workflowElement, this.handler);
        // The element, the channel's class key and the connections already targeting this channel
        // decide whether the parameter may take a new connection.
        return WorkflowGraphTool.isParameterEnabled(this.workflowElement, this.handler.getClassKey(), established);
    }

    @Override
    protected ExplainedBoolean isElementConnectingPossible() {
        // The inherited multiplicity limit, including the iterate bound of one, applies before the
        // parameter check.
        ExplainedBoolean elementConnectingPossible = super.isElementConnectingPossible();
        if (!elementConnectingPossible.getValue()) {
            return elementConnectingPossible;
        }
        return canParameterBeConnected();
    }


    /**
     * Parameters get no menu items for ordering inputs.
     */
    @Override
    protected WorkflowPortPopup buildOrderConnectionMenuItem() {
        // The separator is added inside the overridden method, so returning here also leaves the
        // separator out and ends the menu after the superclass items.
        return this;
    }
}
