/*
 * Builds the right-click menu for an input channel of a workflow element in the graph editor, and
 * serves as the base for the parameter channel menu. The constructor looks up the workflow's input
 * element once. buildMenu first runs the shared superclass items and then appends the
 * input-ordering items. Each "connect to" item is enabled through canWorkflowContextMenuBeShown.
 * That method chains three checks in order: control-flow validation, the channel's connection
 * limit and, for input sources, a type check against the existing input. The two connectors add
 * connections whose target is this element and channel, with another element's output channel as
 * the source.
 */
package com.zalvevio.progene.workflow.editor.menu;

import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.base.misc.ExplainedBoolean;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.workflow.WorkflowTool;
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
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraphEditor;
import com.zalvevio.progene.workflow.editor.menu.WorkflowControlFlowConnectionValidator.Combination;
import com.zalvevio.progene.workflow.editor.util.WorkflowGraphTool;
import com.zalvevio.progene.workflow.editor.util.WorkflowMenuItemBuilder;
import com.zalvevio.progene.workflow.manager.configure.InputWorkflowElementAdapter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;

/**
 * This class specifically handles connection of inputs and parameter channels.
 * 
 * Parameter channels are handled by the subclass {@link WorkflowParameterPortPopup}.
 * 
 */
class WorkflowInputPortPopup extends WorkflowPortPopup {

    /**
     * For serialization
     */
    private static final long serialVersionUID = 1L;

    /**
     * Label for the item that adds a new element from INPUT_TEMPLATE_PLUGIN as a source of this
     * channel.
     */
    private static final String CONNECT_TO_INPUT = "Connect to Workflow Input";

    /**
     * Label for the item that does the same with CONFIGURED_INPUT_TEMPLATE_PLUGIN.
     */
    private static final String CONNECT_TO_PRECONFIGURED_INPUT = "Connect to Configured Workflow Input";

    /**
     * An input element in the workflow. Null if no exist
     */
    private final EditableWorkflowElement inputElement;

    WorkflowInputPortPopup(final Component owner, final EditableWorkflowElement workflowElement, final EditableWorkflowManager workflowEditor,
        final EditableWorkflowHandler handler, final EditableWorkflow workflow, final WorkflowGraphEditor graphEditor) {
        // This constructor takes handler before workflow, but the superclass takes workflow before
        // handler, so the last four arguments are reordered here.
        super(owner, workflowElement, workflowEditor, workflow, handler, graphEditor);
        // Filters the workflow elements with isInputAction, and does so only at construction time.
        // Elements added after the popup is built are not seen by the type check in
        // canWorkflowContextMenuBeShown.
        this.inputElement = IterableTools.filter(workflow.getWorkflowElements(), (EditableWorkflowElement element) -> {
            return WorkflowBaseTool.isInputAction(element);
        });
    }

    @Override
    protected EditableWorkflowHandler getHandlerForValidation(final EditableWorkflowElement workflowElement, final EditableWorkflowHandler handler,
        final EditableWorkflow workflow) {
        // Input channels resolve their validation handler through the input variant of the lookup;
        // the output popup uses findOutputHandlerForValidation instead.
        return WorkflowWorkbenchBaseTool.findInputHandlerForValidation(workflowElement, handler, workflow);
    }

    @Override
    final WorkflowPortPopup buildMenu() {
        // The shared items come first so that the separator and ordering items end up at the
        // bottom. Because buildOrderConnectionMenuItem is overridable, the parameter subclass can
        // drop them while this method stays final.
        super.buildMenu();
        return buildOrderConnectionMenuItem();
    }

    /**
     * Used in {@link WorkflowParameterPortPopup} for overriding. Hence, do not inline the code.
     * 
     * Note that we return {@code this} to allow for method chains in the constructors of the classes this class are parents of.
     * 
     * @return {@code this}
     */
    protected WorkflowPortPopup buildOrderConnectionMenuItem() {
        addSeparator();
        List<EditableWorkflowConnection> connections = CreateList.of();
        // An output action gets no connections gathered. The list stays empty, so "Clear Inputs
        // Order" finds nothing ordered and nothing to reset.
        if (!WorkflowBaseTool.isOutputAction(this.workflowElement)) {
            // Collects every existing connection whose target is this element on this channel;
            // these are the connections the two ordering items act on.
            Collection<EditableWorkflowConnection> other = WorkflowTool.findConnectionForTarget(this.workflow, this.workflowElement, this.handler);
            connections.addAll(other);
        }
        OrderInputsAction orderAction = new OrderInputsAction(connections, this.workflow, this.workflowManager, this.graphEditor.getComponent());
        WorkflowMenuItemBuilder.newMenuItem().named("Order Inputs...").perform(orderAction).enabledWhen(orderAction.isEnabled()).addTo(this);
        // A priority of Integer.MAX_VALUE marks an unordered connection. Priorities [MAX_VALUE, 2]
        // make isOrdered true, while [MAX_VALUE, MAX_VALUE] leave "Clear Inputs Order" disabled.
        boolean isOrdered = IterableTools.satisfyAny(connections, (EditableWorkflowConnection connection) -> {
            return connection.getPriority() != Integer.MAX_VALUE;
        });
        WorkflowMenuItemBuilder.newMenuItem().named("Clear Inputs Order").perform((e) -> {
            // Every reset goes into one undo block, so a single undo restores all the former
            // priorities together. The loop uses the list captured when the menu was built.
            this.workflow.startUndoBlock("Clear connection priorities");
            for (EditableWorkflowConnection each : connections) {
                this.workflowManager.setConnectionOrder(each, Integer.MAX_VALUE);
            }
            this.workflow.endUndoBlock();
        }).enabledWhen(isOrdered).toolTipIfDisabled("Connections are not ordered").addTo(this);
        return this;
    }

    @Override
    protected void addInOrOutputMenu() {

        // Both workflow-input items are validated with the same source class key and differ only
        // in the template plugin they insert.
        WorkflowMenuItemBuilder.newMenuItem().named(CONNECT_TO_INPUT) //
            .image(InputWorkflowElementAdapter.INPUT_ACTION_ICON) //
            .perform(inputAction(WorkflowBaseTool.INPUT_TEMPLATE_PLUGIN)) //
            .enabledWithReason(canWorkflowContextMenuBeShown("workflow_input_classkey")) //
            .addTo(this);

        WorkflowMenuItemBuilder.newMenuItem().named(CONNECT_TO_PRECONFIGURED_INPUT) //
            .image(InputWorkflowElementAdapter.INPUT_ACTION_ICON) //
            .perform(inputAction(WorkflowBaseTool.CONFIGURED_INPUT_TEMPLATE_PLUGIN)) //
            .enabledWithReason(canWorkflowContextMenuBeShown("workflow_input_classkey")) //
            .addTo(this);

        // Iterate and distribute use createActionUpstream, because the new control element becomes
        // a source of this channel.
        WorkflowMenuItemBuilder.newMenuItem().named(WorkflowControlElementMenu.CONNECT_TO_ITERATE.getMenuName()) //
            .image(IterateAlgoAction.ITERATE_ICON) //
            .perform(createActionUpstream(WorkflowControlElementMenu.CONNECT_TO_ITERATE)) //
            .enabledWithReason(canWorkflowContextMenuBeShown("workflow_control_iterate")) //
            .addTo(this);

        WorkflowMenuItemBuilder.newMenuItem().named(WorkflowControlElementMenu.CONNECT_TO_DISTRIBUTE.getMenuName()) //
            .image(DistributeAlgoAction.DISTRIBUTE_ICON) //
            .perform(createActionUpstream(WorkflowControlElementMenu.CONNECT_TO_DISTRIBUTE)) //
            .enabledWithReason(canWorkflowContextMenuBeShown("workflow_control_distribute")) //
            .addTo(this);
    }

    /**
     * <p>
     * Workflow structure validation to determine if a certain menu item can be shown.
     * </p>
     * <ul>
     * <li>Control flow validation</li>
     * <li>Have we reached the configuration limit for the given input/parameter channel</li>
     * <li>Type validation for input elements</li>
     * </ul>
     * 
     * @param sourceElementClassKey
     * @return
     */
    protected ExplainedBoolean canWorkflowContextMenuBeShown(String sourceElementClassKey) {
        // This element is the target and the candidate element is the source. Only the downstream
        // channel key is set, because the source's channel does not exist yet.
        String targetElementClassKey = this.workflowElement.getClassKey();
        Combination combination = Combination //
            .of(sourceElementClassKey, targetElementClassKey) //
            .downstreamChannelClassKey(this.handler.getClassKey());
        ExplainedBoolean connectionValid = WorkflowControlFlowConnectionValidator.validate(combination);
        // The first failing check returns its own explanation, so later checks are skipped and
        // their reasons never show.
        if (!connectionValid.getValue()) {
            return connectionValid;
        }
        /**
         * Have we reached the maximum number of allowed connections?
         */
        ExplainedBoolean elementConnectingPossible = isElementConnectingPossible();
        if (!elementConnectingPossible.getValue()) {
            return elementConnectingPossible;
        }
        /**
         * Type validation if the source element is an input action.
         */
        if (WorkflowBaseTool.isInputAction(sourceElementClassKey)) {
            // With no connections at all, or no input element found, there is nothing a new input
            // could conflict with, so the item is allowed.
            if (this.workflow.getWorkflowConnections().isEmpty() || this.inputElement == null) {
                return ExplainedBoolean.TRUE;
            } else if (WorkflowGraphTool.hasDifferentTypeThanInput(this.inputElement, this.handler, this.workflow.getWorkflowConnections())) {
                return ExplainedBoolean.falseWithReason("There is already a workflow input with a different type!");
            }
        }
        /**
         * Fall-through: OK
         */
        return ExplainedBoolean.TRUE;
    }

    /**
     * Determines if the maximum number of connections to this input have already been established.
     * 
     * This method looks for existing connections with this element as a target (aka target-element-of-connection = workflowElement) and the
     * handler target-handler-of-connection = handler.
     * 
     * @return
     */
    @Override
    protected ExplainedBoolean isElementConnectingPossible() {
        final Collection<EditableWorkflowConnection> targets = WorkflowTool.findConnectionForTarget(this.workflow, this.workflowElement, this.handler);
        // The handler's multiplicity gives the largest number of connections this channel may
        // take.
        Integer upperBound = this.handler.getMultiplicity().getUpperBound();
        // exception: an iterate element allows only one connection
        if (WorkflowBaseTool.isIterateAction(this.workflowElement)) {
            // For an iterate element the bound becomes 1 whatever the multiplicity says.
            upperBound = 1;
        }
        // fall-through
        if (targets.size() < upperBound) {
            return ExplainedBoolean.TRUE;
        }
        return ExplainedBoolean.falseWithReason("No more input connections allowed");
    }

    /**
     * Creates an {@link ActionListener} for clicking on the menu items {@link #CONNECT_TO_INPUT} and {@link #CONNECT_TO_PRECONFIGURED_INPUT}.
     * 
     * @param inputPlugin
     * @return
     */
    private ActionListener inputAction(final ClcPlugin inputPlugin) {
        return (ActionEvent a) -> {
            // The override check runs when the item is clicked, not when the menu is built. If it
            // returns false, the click does nothing.
            if (WorkflowGraphTool.shallOverrideExistingConfiguration(this.workflowElement, this.handler)) {
                // Inserts a new element from the given plugin as the source of this element's
                // channel, and names it after the plugin.
                this.workflowManager.addNewElementAsSourceWithConnection(this.workflowElement, inputPlugin, null, this.handler, inputPlugin.getName());
            }
        };
    }

    @Override
    protected final ConnectNewActions createNewActionsConnector() {
        // Passes false here, while the output popup passes true to its connector.
        return new InputHandlerConnector(this.owner, this.workflowManager, false, this.workflowElement, this.handler, this.handlerForValidation);
    }

    @Override
    protected final ConnectWorkflowElements createWorkflowElementsConnector() {
        return new ConnectWorkflowElements() {

            // element is the existing source and other is one of its output channels. The factory
            // argument order is source, target, target channel, source channel.
            @Override
            protected void addToWorkflow(final EditableWorkflowElement element, final EditableWorkflowHandler other) {
                // Check existing algorithm configurations
                if (WorkflowGraphTool.shallOverrideExistingConfiguration(WorkflowInputPortPopup.this.workflowElement, WorkflowInputPortPopup.this.handler)) {
                    WorkflowInputPortPopup.this.workflowManager.addConnection(WorkflowFactory.getInstance().createWorkflowConnection(element,
                        WorkflowInputPortPopup.this.workflowElement, WorkflowInputPortPopup.this.handler, other));
                }
            }

            @Override
            protected Collection<EditableWorkflowHandler> counterPart(final EditableWorkflowElement algo) {
                // Candidates for connection are the output channels of the other element.
                return algo.getOutputHandlers();
            }

            @Override
            protected boolean canBeConnected(EditableWorkflowElement source, EditableWorkflowHandler sourceChannel) {
                String sourceWorkflowElementClassKey = source.getClassKey();
                String targetWorkflowElementClassKey = WorkflowInputPortPopup.this.workflowElement.getClassKey();
                Combination combination = Combination.of(sourceWorkflowElementClassKey, targetWorkflowElementClassKey) //
                    .upstreamChannelClassKey(sourceChannel.getClassKey()) //
                    .downstreamChannelClassKey(WorkflowInputPortPopup.this.handler.getClassKey());
                // The control-flow check runs first. A trial connection is then built only to be
                // checked by isConnectionValid; it is added to the workflow only through
                // addToWorkflow.
                ExplainedBoolean validation = WorkflowControlFlowConnectionValidator.validate(combination);
                if (!validation.getValue()) {
                    return false;
                }
                EditableWorkflowConnection connection = WorkflowFactory.getInstance().createWorkflowConnection(source,
                    WorkflowInputPortPopup.this.workflowElement, WorkflowInputPortPopup.this.handler, sourceChannel);
                return WorkflowInputPortPopup.this.workflow.isConnectionValid(connection);
            }
        };
    }

    @Override
    public WorkflowPortPopup.WorkflowElementMenuType getElementMenuType() {
        // Both this class and its parameter subclass report the same menu type.
        return WorkflowElementMenuType.INPUT_OR_PARAMETER_MENU;
    }
}
