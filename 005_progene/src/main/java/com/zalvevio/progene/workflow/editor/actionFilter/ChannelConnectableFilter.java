/*
 * Decides whether a plugin could connect to the workflow element held by the validation handler,
 * so the toolbox can show only connectable actions. Checks run in a fixed order. Workflows and
 * generic workflow actions are hidden, and pass-through actions are shown. Input and output
 * templates follow the whenInput and whenOutput flags, and an unconnected pass-through handler
 * accepts everything. Otherwise an algo is created, and first its channels (chosen by the
 * subclass), then its ClcObjectKey parameters, are matched by type name against the handler's
 * types. setValidationHandler must run before filter reaches the handler checks.
 */
package com.zalvevio.progene.workflow.editor.actionFilter;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.Channel;
import com.zalvevio.api.base.algorithm.InputChannel;
import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.Keys;
import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.base.math.misc.Predicate;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowHandler;
import com.zalvevio.progene.base.workflow.passthrough.PassThroughAlgoHandlerUtil;
import com.zalvevio.progene.base.workflow.util.WorkflowWorkbenchBaseTool;
import com.zalvevio.progene.workflow.execution.GenericWorkflowAction;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.util.Collection;
import java.util.List;

abstract class ChannelConnectableFilter implements WorkflowActionFilter, WorkflowActionFilterTakingValidationHandler {
    /**
     * Set through setValidationHandler and read by every later filter call; the factory keeps one
     * instance per subclass, so the last handler set applies to all users of that instance.
     */
    private EditableWorkflowHandler validationHandler;
    private final boolean whenOutput;
    private final boolean whenInput;

    ChannelConnectableFilter(boolean whenOutput, boolean whenInput) {
        this.whenOutput = whenOutput;
        this.whenInput = whenInput;
    }

    @Override
    public final boolean filter(WorkflowActionFilterSubject filterSubject){
        ClcPlugin plugin = filterSubject.getPlugin();
        // The order of branches matters: the final branch casts to AlgoAction, so every other
        // plugin kind must be handled above it.
        if(plugin instanceof Workflow || plugin instanceof GenericWorkflowAction){
            return false;
        }else if(WorkflowWorkbenchTool.isPassThroughAction(plugin)){
            return true;
        }else if(WorkflowBaseTool.isInputAction(plugin)){
            return whenInput;
        }else if(WorkflowBaseTool.OUTPUT_TEMPLATE_PLUGIN == plugin){
            return whenOutput;
        }else if(PassThroughAlgoHandlerUtil.isUnconnectedPassThroughHandler(validationHandler)){
            return true;
        }else{
            // A new algo is created for each check so that its channels and parameters can be
            // inspected.
            Algo algo = ((AlgoAction)plugin).createAlgo();
            Iterable<? extends Channel<?>> channels = getChannels(algo);
            ChannelPredicate predicate = new ChannelPredicate(validationHandler);
            // One matching channel is enough to keep the plugin; only when none matches are the
            // parameter keys tried.
            boolean channelConnectable = IterableTools.satisfyAny(channels, predicate);
            if(channelConnectable){
                return true;
            } else{
                return isAKeyConnectable(algo);
            }
        }
    }

    private boolean isAKeyConnectable(Algo algo) {
        // Scans all of the algo's parameter keys and returns true at the first ClcObjectKey whose
        // allowed types fit the handler's types.
        for (Key<?> key : Keys.getAllKeys(algo, algo.getParameters())) {
            // if key is of ClcObject type and it's types are connectable then there is connection.
            if(key instanceof ClcObjectKey){
                List<String> types = validationHandler.getTypes();
                List<String> names = CreateList.of();
                // The key's type constraints are compared by class name, matching the string types
                // the handler reports.
                for(Class<?> typeClass : ((ClcObjectKey) key).getTypeConstraints().keySet()){
                    names.add(typeClass.getName());
                }
                if(isAnyAssignable(names, types)){
                    return true;
                }
            }
        }
        return false;
    }

    /* Abstract method to be implemented by derived classes. */
    protected abstract Iterable<? extends Channel<?>> getChannels(Algo algo);


    @Override
    public void setValidationHandler(EditableWorkflowHandler handler) {
        this.validationHandler = handler;
    }

    /**
     * Matches a single channel against the handler's types, with the direction of assignment
     * following the data flow.
     */
    private static class ChannelPredicate implements Predicate<Channel<?>>{
        private WorkflowHandler other = null;

        public ChannelPredicate(WorkflowHandler other){
            this.other = other;
        }

        @Override
        public boolean isSatisfiedBy(Channel<?> t) {
            List<String> in = null;
            List<String> out = null;

            // Returns false when the channel and the handler have the same runtime class.
            if(t.getClass()==other.getClass()){
                return false;
            }

            // For an input channel, the channel type is the target and the handler's types are the
            // sources; for an output channel, the roles are swapped.
            if(t instanceof InputChannel){
                in = CreateList.of(t.getType().getName());
                out = other.getTypes();
            }else{
                in = other.getTypes();
                Class<?> outputChannelType = t.getType();
                out = CreateList.of(outputChannelType.getName());
            }

            return isAnyAssignable(in, out);
        }
    }

    /**
     * Tries every source-target pair and returns true at the first one
     * WorkflowWorkbenchBaseTool.isAssignable accepts; for example, targets [A] and sources [B, C]
     * check (A, B) and then (A, C). An empty collection yields false.
     */
    static boolean isAnyAssignable(Collection<String> tryAssignToTypes, Collection<String> tryAssignFromTypes){
        for(String tryAssignFrom : tryAssignFromTypes){
            for(String tryAssignTo : tryAssignToTypes){
                if(WorkflowWorkbenchBaseTool.isAssignable(tryAssignTo, tryAssignFrom))
                    return true;
            }
        }
        return false;
    }
}
