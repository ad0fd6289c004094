/*
 * Connects newly chosen actions upstream of a given input handler on an existing element. The
 * dialog's filters keep only actions that may feed this element through this handler. counterPart
 * offers the new action's output channels, and each candidate channel is checked against the
 * control-flow rules and then against the validation handler. The chosen action is added as a new
 * source connected from its channel to the given handler.
 */
package com.zalvevio.progene.workflow.editor.menu;

import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.base.misc.ExplainedBoolean;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.Filter;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowHandler;
import com.zalvevio.progene.base.workflow.util.WorkflowWorkbenchBaseTool;
import com.zalvevio.progene.workflow.editor.EditableWorkflowManager;
import com.zalvevio.progene.workflow.editor.actionFilter.WorkflowActionFilter;
import com.zalvevio.progene.workflow.editor.actionFilter.WorkflowActionFilterFactory;
import com.zalvevio.progene.workflow.editor.actionFilter.WorkflowActionFilterSubject;
import com.zalvevio.progene.workflow.editor.menu.WorkflowControlFlowConnectionValidator.Combination;

import java.awt.Component;
import java.util.Collection;
import java.util.Collections;

class InputHandlerConnector extends ConnectNewActions {
    
    private final EditableWorkflowElement workflowElement;
    /**
     * Input handler on the existing element; the new action's output is connected to it.
     */
    private final EditableWorkflowHandler handler;
    /**
     * Handler used for connectability checks, and also handed to filters that take a validation
     * handler.
     */
    private final EditableWorkflowHandler handlerForValidation;
    
    public InputHandlerConnector(Component owner, EditableWorkflowManager workflowManager, boolean allowMultipleActions, EditableWorkflowElement workflowElement, EditableWorkflowHandler handler, EditableWorkflowHandler handlerForValidation) {
        super(owner, workflowManager, allowMultipleActions);
        this.workflowElement = workflowElement;
        this.handler = handler;
        this.handlerForValidation = handlerForValidation;
    }
    
    @Override
    protected Collection<WorkflowActionFilter> getActionFilters() {
        // The connectable-input filter is always applied. The workflow output filter is added only
        // when the existing element is an output action, and the control-flow check for this
        // target comes last.
        Collection<WorkflowActionFilter> filters = CreateList.of(WorkflowActionFilterFactory.getConnectableInputFilter());
        if (WorkflowBaseTool.isOutputAction(workflowElement)) {
            filters.add(WorkflowActionFilterFactory.getWorkflowOutputFilter());
        }
        filters.add(new GivenTargetActionFilter());
        return filters;
    }
    
    @Override
    protected void addToWorkflow(ClcPlugin element, EditableWorkflowHandler other) {
        // The existing element is the target and the new plugin is the source. other can be null
        // for input or output actions, and the new element is named after the plugin.
        workflowManager.addNewElementAsSourceWithConnection(workflowElement, element, other, handler, element.getName());
    }
    
    @Override
    protected Collection<EditableWorkflowHandler> counterPart(ClcPlugin element) {
        // Only AlgoAction plugins yield channels. A new algo is created here just to read its
        // output channels, and any other plugin gives an empty list, so it can never match a
        // handler.
        if (element instanceof AlgoAction) {
            return WorkflowWorkbenchBaseTool.channelsAsHandler(((AlgoAction) element).createAlgo().getOutputChannels());
        }
        return Collections.emptyList();
    }
    
    @Override
    protected Filter<EditableWorkflowHandler> assignableFilter(String counterPartClassKey) {
        return new InputAssignableFilter(counterPartClassKey);
    }
    
    /**
     * Accepts an output channel of the new action only if the whole connection passes the
     * control-flow validator. The upstream side is the new action and its channel, and the
     * downstream side is this element and its handler. The channel must also be connectable to the
     * validation handler.
     */
    private class InputAssignableFilter implements Filter<EditableWorkflowHandler> {

        private final String upstreamClassKey;

        public InputAssignableFilter(String upstreamClassKey) {
            this.upstreamClassKey = upstreamClassKey;
        }
        
        @Override
        public boolean doesInclude(EditableWorkflowHandler upstreamHandler) {
            final Combination combination = Combination.of(upstreamClassKey, workflowElement.getClassKey())
                                                       .upstreamChannelClassKey(upstreamHandler.getClassKey())
                                                       .downstreamChannelClassKey(handler.getClassKey());
            ExplainedBoolean combinationValidation = WorkflowControlFlowConnectionValidator.validate(combination);
            if (! combinationValidation.getValue()) {
                return false;
            }
            
            // Runs only after the validator accepts the combination, so both checks must pass.
            return WorkflowWorkbenchBaseTool.isConnectable(handlerForValidation, upstreamHandler);
        }
    }
    
    /**
     * Hides dialog actions that the control-flow rules forbid as a source for this element. At
     * this point only the downstream channel is known, so the upstream channel key is left out of
     * the combination.
     */
    private class GivenTargetActionFilter implements WorkflowActionFilter {
        @Override
        public boolean filter(WorkflowActionFilterSubject filterSubject) {
            ClcPlugin plugin = filterSubject.getPlugin();
            if (plugin instanceof ClcAction) {
                
                final ClcAction action = (ClcAction) plugin;
                final String sourceClassKey = action.getClassKey();
                final String targetClassKey = workflowElement.getClassKey();
                
                final Combination combination = Combination.of(sourceClassKey, targetClassKey)
                                                           .downstreamChannelClassKey(handler.getClassKey());
                ExplainedBoolean combinationValidation = WorkflowControlFlowConnectionValidator.validate(combination);
                return combinationValidation.getValue();
            }
            // Plugins that are not ClcAction instances are never hidden by this filter.
            return true;
        }
    }
}
