/*
 * Builds the right-click menu for an output channel of a workflow element. The menu offers three
 * actions: use the channel as a workflow output, feed an iterate or distribute element, or connect
 * to existing elements. The output item first refuses a channel that already has an output. It
 * then shares canUseWorkflowContextMenu with the control items, which chains control-flow
 * validation and an input-modifying-handler check. Connections built here always use this element
 * and channel as the source, and the input or parameter channel of another element as the target.
 */
package com.zalvevio.progene.workflow.editor.menu;

import com.zalvevio.api.base.misc.ExplainedBoolean;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.plugins.workflow.WorkflowFactory;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowConnection;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowHandler;
import com.zalvevio.progene.base.workflow.util.WorkflowWorkbenchBaseTool;
import com.zalvevio.progene.workflow.control.DistributeAlgoAction;
import com.zalvevio.progene.workflow.control.IterateAlgoAction;
import com.zalvevio.progene.workflow.editor.EditableWorkflowManager;
import com.zalvevio.progene.workflow.editor.graph.WorkflowEdgeValidation;
import com.zalvevio.progene.workflow.editor.menu.WorkflowControlFlowConnectionValidator.Combination;
import com.zalvevio.progene.workflow.editor.util.WorkflowGraphTool;
import com.zalvevio.progene.workflow.editor.util.WorkflowMenuItemBuilder;
import com.zalvevio.progene.workflow.manager.configure.OutputWorkflowElementAdapter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

/**
 * 
 * The context menu shown for an output channel of a workflow element.
 * 
 * It offers connecting the output to a workflow output, to control flow elements or to other workflow elements.
 * 
 */
final class WorkflowOutputPortPopup extends WorkflowPortPopup {

    /**
     * For serialization
     */
    private static final long serialVersionUID = 1L;

    private static final String CONNECT_TO_OUTPUT = "Use as Workflow Output";

    WorkflowOutputPortPopup(final Component parent, final EditableWorkflowElement workflowElement, final EditableWorkflowManager workflowEditor,
        final EditableWorkflowHandler outputChannel, final EditableWorkflow workflow) {
        // Passes null as the graph editor, unlike the input popup; the superclass again takes
        // workflow before the channel.
        super(parent, workflowElement, workflowEditor, workflow, outputChannel, null);
    }

    /**
     * Finds the output handler used for validation.
     * 
     * @param workflowElement
     * @param handler
     * @param workflow
     * @return
     */
    @Override
    protected EditableWorkflowHandler getHandlerForValidation(final EditableWorkflowElement workflowElement, final EditableWorkflowHandler handler,
        final EditableWorkflow workflow) {
        // Output channels resolve their validation handler through the output variant of the
        // lookup.
        return WorkflowWorkbenchBaseTool.findOutputHandlerForValidation(workflowElement, handler, workflow);
    }

    @Override
    protected void addInOrOutputMenu() {
        // The output item is checked by canUseOutputContextMenu, which adds the already-connected
        // test. The control items call canUseWorkflowContextMenu directly.
        WorkflowMenuItemBuilder.newMenuItem().named(CONNECT_TO_OUTPUT) //
            .image(OutputWorkflowElementAdapter.OUTPUT_ACTION_ICON) //
            .perform(outputAction()) //
            .enabledWithReason(canUseOutputContextMenu()) //
            .addTo(this);

        // createActionDownstream places the new control element as a target of this channel.
        WorkflowMenuItemBuilder.newMenuItem().named(WorkflowControlElementMenu.CONNECT_TO_ITERATE.getMenuName()) //
            .image(IterateAlgoAction.ITERATE_ICON) //
            .perform(createActionDownstream(WorkflowControlElementMenu.CONNECT_TO_ITERATE)) //
            .enabledWithReason(canUseWorkflowContextMenu("workflow_control_iterate")) //
            .addTo(this);
        WorkflowMenuItemBuilder.newMenuItem().named(WorkflowControlElementMenu.CONNECT_TO_DISTRIBUTE.getMenuName()) //
            .image(DistributeAlgoAction.DISTRIBUTE_ICON) //
            .perform(createActionDownstream(WorkflowControlElementMenu.CONNECT_TO_DISTRIBUTE)) //
            .enabledWithReason(canUseWorkflowContextMenu("workflow_control_distribute")) //
            .addTo(this);
    }

    /**
     * Determines if an output can be added to this element. For this we check:
     * <ol>
     * <li>Is {@link #workflowElement} already connected to an output element?</li>
     * <li>If non of the above is satisfied then we should check if the workflow context menu can be used.</li>
     * </ol>
     * 
     * @return
     */
    private ExplainedBoolean canUseOutputContextMenu() {
        // The refusal names the element, for example "Sort is already connected to an output".
        if (WorkflowEdgeValidation.hasAlreadyOutput(this.workflow, this.workflowElement, this.handler)) {
            return new ExplainedBoolean(false, this.workflowElement.getName() + " is already connected to an output");
        }
        // The workflow output's class key plays the role of the downstream element in the
        // combination.
        return canUseWorkflowContextMenu("workflow_output_classkey");
    }

    /**
     * <ol>
     * <li>Check control flow validation using {@link WorkflowControlFlowConnectionValidator#validate(Combination)}</li>
     * <li>See {@link WorkflowEdgeValidation#checkForInputModifyingHandler(EditableWorkflow, EditableWorkflowElement, EditableWorkflowHandler)} to
     * determine if this workflow context menu can be used or not.</li>
     * </ol>
     * 
     * @param targetClassKey
     * @return
     */
    private ExplainedBoolean canUseWorkflowContextMenu(String targetClassKey) {
        ExplainedBoolean explanation = null;
        String sourceClassKey = this.workflowElement.getClassKey();
        // This element is the source and the candidate key is the target. Only the upstream
        // channel key is set, because the target's channel does not exist yet.
        Combination combination = Combination //
            .of(sourceClassKey, targetClassKey) //
            .upstreamChannelClassKey(this.handler.getClassKey());
        ExplainedBoolean connectionValid = WorkflowControlFlowConnectionValidator.validate(combination);
        if (!connectionValid.getValue()) {
            return connectionValid;
        }
        // Whatever checkForInputModifyingHandler returns, true or false, becomes the result.
        explanation = WorkflowEdgeValidation.checkForInputModifyingHandler(this.workflow, this.workflowElement, this.handler);
        return explanation;
    }

    private ActionListener outputAction() {
        return new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                // Inserts a new element from OUTPUT_TEMPLATE_PLUGIN as a target of this channel
                // and names it after the channel. Unlike the input action, there is no override
                // check before it.
                WorkflowOutputPortPopup.this.workflowManager.addNewElementAsTargetWithConnection(WorkflowOutputPortPopup.this.workflowElement,
                    WorkflowBaseTool.OUTPUT_TEMPLATE_PLUGIN, WorkflowOutputPortPopup.this.handler, null, WorkflowOutputPortPopup.this.handler.getName());
            }
        };
    }

    @Override
    protected ConnectNewActions createNewActionsConnector() {
        // Becomes true whenever the output item is disabled for any reason, whether an existing
        // output or a failed validation. The value is passed to the connector.
        boolean workflowOutput = !canUseOutputContextMenu().getValue();
        return new OutputHandlerConnector(this.owner, this.workflowManager, true, this.handler, this.handlerForValidation, this.workflowElement,
            workflowOutput);
    }

    /**
     * Connects to existing target elements
     */
    @Override
    protected ConnectWorkflowElements createWorkflowElementsConnector() {
        return new ConnectWorkflowElements() {

            @Override
            protected void addToWorkflow(final EditableWorkflowElement element, final EditableWorkflowHandler other) {
                // Check existing algorithm configurations
                if (WorkflowGraphTool.shallOverrideExistingConfiguration(element, other)) {
                    // Argument order is source (this element), target, target channel, source
                    // channel (this channel).
                    WorkflowOutputPortPopup.this.workflowManager.addConnection(WorkflowFactory.getInstance().createWorkflowConnection(
                        WorkflowOutputPortPopup.this.workflowElement, element, other, WorkflowOutputPortPopup.this.handler));
                }
            }

            @Override
            protected Collection<EditableWorkflowHandler> counterPart(final EditableWorkflowElement element) {
                // Input and parameter channels of the target are both offered, joined into one
                // list.
                return CreateList.asConcatenationOf(element.getInputHandlers(), element.getParameterHandlers());
            }

            @Override
            protected boolean canBeConnected(EditableWorkflowElement target, EditableWorkflowHandler targetChannel) {
                String sourceWorkflowElementClassKey = WorkflowOutputPortPopup.this.workflowElement.getClassKey();
                String targetWorkflowElementClassKey = target.getClassKey();
                // Both channel keys are known here, so both ends of the combination are set.
                Combination combination = Combination //
                    .of(sourceWorkflowElementClassKey, targetWorkflowElementClassKey) //
                    .upstreamChannelClassKey(WorkflowOutputPortPopup.this.handler.getClassKey()) //
                    .downstreamChannelClassKey(targetChannel.getClassKey());
                ExplainedBoolean validation = WorkflowControlFlowConnectionValidator.validate(combination);
                if (!validation.getValue()) {
                    return false;
                }
                // The trial connection is built only for isConnectionValid; it is added to the
                // workflow only through addToWorkflow.
                EditableWorkflowConnection connection = WorkflowFactory.getInstance().createWorkflowConnection(
                    WorkflowOutputPortPopup.this.workflowElement, target, targetChannel, WorkflowOutputPortPopup.this.handler);
                return WorkflowOutputPortPopup.this.workflow.isConnectionValid(connection);
            }
        };
    }

    @Override
    public WorkflowPortPopup.WorkflowElementMenuType getElementMenuType() {
        return WorkflowElementMenuType.OUTPUT_MENU;
    }
}
