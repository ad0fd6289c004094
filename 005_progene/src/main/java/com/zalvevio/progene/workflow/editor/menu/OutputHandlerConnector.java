/*
 * Connects newly chosen actions downstream of a given output handler on an existing element. The
 * dialog's filters keep only actions that this element may feed through this handler, and they
 * also apply the multiplicity filter. counterPart offers the new action's input channels and
 * parameter keys as candidate handlers. Each candidate must pass the control-flow rules and the
 * connectability check against the validation handler. The chosen action is added as a new target
 * connected from the given handler.
 */
package com.zalvevio.progene.workflow.editor.menu;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.keys.Keys;
import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.base.misc.ExplainedBoolean;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.CreateSet;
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
import java.util.List;

final class OutputHandlerConnector extends ConnectNewActions {
    
    private final EditableWorkflowElement workflowElement;
    /**
     * Output handler on the existing element; it feeds the new action.
     */
    private final EditableWorkflowHandler handler;
    private final EditableWorkflowHandler handlerForValidation;
    /**
     * When true, the workflow output filter is applied as well.
     */
    private final boolean workflowOutput;

    OutputHandlerConnector(Component owner, EditableWorkflowManager workflowManager, boolean allowMultipleActions,
            EditableWorkflowHandler handler, EditableWorkflowHandler handlerForValidation, EditableWorkflowElement element, boolean workflowOutput) {
        super(owner, workflowManager, allowMultipleActions);
        this.handler = handler;
        this.handlerForValidation = handlerForValidation;
        this.workflowElement = element;
        this.workflowOutput = workflowOutput;
    }

    @Override
    protected Collection<WorkflowActionFilter> getActionFilters() {
        // The connectable-output filter is always used. The optional workflow output filter comes
        // next, then the control-flow check for this source, then the multiplicity filter.
        List<WorkflowActionFilter> filters = CreateList.of(WorkflowActionFilterFactory.getConnectableOutputFilter());
        if (workflowOutput) {
            filters.add(WorkflowActionFilterFactory.getWorkflowOutputFilter());
        }
        filters.add(new GivenSourceActionFilter());
        filters.add(WorkflowActionFilterFactory.getWorkflowMultiplicityFilter());
        return filters;
    }

    @Override
    protected void addToWorkflow(final ClcPlugin element, EditableWorkflowHandler other) {
        // A new output action takes the name of the handler it is attached to, and any other
        // action keeps its own name.
        final String nameToUse = WorkflowBaseTool.isOutputAction(element) ? handler.getName() : element.getName();
        // The existing element is the source and the new plugin is the target. other is null for
        // input or output actions.
        workflowManager.addNewElementAsTargetWithConnection(workflowElement, element, handler, other, nameToUse);
    }
    
    @Override
    protected Collection<EditableWorkflowHandler> counterPart(ClcPlugin element) {
        // Only AlgoAction plugins yield handlers. A new algo is created, its input channels are
        // passed as a set, and its parameter keys are appended after them, so the user may also
        // connect to a parameter.
        if (element instanceof AlgoAction) {
            final Algo algo = ((AlgoAction) element).createAlgo();
            final List<EditableWorkflowHandler> channelHandlers = WorkflowWorkbenchBaseTool.channelsAsHandler(CreateSet.from(algo.getInputChannels()));
            final List<EditableWorkflowHandler> keysAsHandler = WorkflowWorkbenchBaseTool.keysAsHandler(Keys.getAllKeys(algo, algo.getParameters()));
            channelHandlers.addAll(keysAsHandler);
            
            return channelHandlers;
        }
        // Any other plugin has no candidates, so select finds no match and the plugin is skipped.
        return Collections.emptyList();
    }

    @Override
    protected Filter<EditableWorkflowHandler> assignableFilter(String counterPartClassKey) {
        return new OutputAssignableFilter(counterPartClassKey);
    }
    
    /**
     * Accepts an input channel or parameter of the new action only if the control-flow validator
     * allows the connection. The upstream side is this element and its handler, and the downstream
     * side is the new action and the candidate. The candidate must also be connectable from the
     * validation handler.
     */
    private class OutputAssignableFilter implements Filter<EditableWorkflowHandler> {

        private final String downstreamClassKey;

        public OutputAssignableFilter(String downstreamClassKey) {
            this.downstreamClassKey = downstreamClassKey;
        }
        
        @Override
        public boolean doesInclude(EditableWorkflowHandler downstreamHandler) {
            final Combination combination = Combination.of(workflowElement.getClassKey(), downstreamClassKey)
                                                       .upstreamChannelClassKey(handler.getClassKey())
                                                       .downstreamChannelClassKey(downstreamHandler.getClassKey());
            ExplainedBoolean combinationValidation = WorkflowControlFlowConnectionValidator.validate(combination);
            if (! combinationValidation.getValue()) {
                return false;
            }
            // The candidate is passed first and the validation handler second, which is the
            // reverse of the input connector.
            return WorkflowWorkbenchBaseTool.isConnectable(downstreamHandler, handlerForValidation);
        }
    }
    
    /**
     * Hides dialog actions that the control-flow rules forbid as a target for this element. At
     * this point only the upstream channel is known, so the downstream channel key is left out.
     */
    private class GivenSourceActionFilter implements WorkflowActionFilter {
        @Override
        public boolean filter(WorkflowActionFilterSubject filterSubject) {
            ClcPlugin plugin = filterSubject.getPlugin();
            if (plugin instanceof ClcAction) {
                
                final ClcAction action = (ClcAction) plugin;
                final String sourceClassKey = workflowElement.getClassKey();
                final String targetClassKey = action.getClassKey();
                
                final Combination combination = Combination.of(sourceClassKey, targetClassKey)
                                                           .upstreamChannelClassKey(handler.getClassKey());
                ExplainedBoolean combinationValidation = WorkflowControlFlowConnectionValidator.validate(combination);
                return combinationValidation.getValue();
            }
            // Plugins that are not ClcAction instances are never hidden by this filter.
            return true;
        }
    }
}
