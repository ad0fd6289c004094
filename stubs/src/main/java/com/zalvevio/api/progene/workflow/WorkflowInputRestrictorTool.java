// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow;

import com.zalvevio.api.base.math.misc.DoubleInt;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.restrict.WorkflowRestriction;
import com.zalvevio.api.clc.base.workflow.traverse.WorkflowTraverseContext;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Works out from a workflow's connections what each workflow input accepts (looking through pass-through elements). */
public final class WorkflowInputRestrictorTool {
    private WorkflowInputRestrictorTool() {
    }

    /** The channels the input feeds, through pass-through elements. */
    public static Collection<WorkflowRestriction> getRestrictionsWithPassThroughs(
        WorkflowElement inputElement, Collection<? extends WorkflowConnection> connections,
        WorkflowTraverseContext traverseContext) {
        List<WorkflowRestriction> result = new ArrayList<>();
        collect(inputElement, connections, traverseContext, true, result, new HashSet<>());
        return result;
    }

    private static void collect(WorkflowElement source, Collection<? extends WorkflowConnection> connections,
                                WorkflowTraverseContext traverseContext, boolean countApplies,
                                List<WorkflowRestriction> result,
                                Set<WorkflowElement> seen) {
        if (!seen.add(source)) {
            return;
        }
        for (WorkflowConnection c : connections) {
            if (c.getSource() != source || c.getTarget() == null) {
                continue;
            }
            WorkflowElement target = c.getTarget();
            if (traverseContext != null && traverseContext.isPassThrough(target)) {
                collect(target, connections, traverseContext,
                    countApplies && !traverseContext.isTandemPassThrough(target), result, seen);
            } else if (c.getInputReference() != null && !WorkflowBaseTool.isOutputAction(target)) {
                result.add(new WorkflowRestriction(target, c.getInputReference(), countApplies));
            }
        }
    }

    /** The number of objects each workflow input may take: what all the channels it feeds allow together. */
    public static Map<WorkflowElement, DoubleInt> determineMultiplicities(
        Collection<? extends WorkflowConnection> connections, WorkflowTraverseContext traverseContext) {
        Map<WorkflowElement, DoubleInt> result = new LinkedHashMap<>();
        for (WorkflowElement input : inputsOf(connections)) {
            result.put(input, multiplicity(getRestrictionsWithPassThroughs(input, connections, traverseContext)));
        }
        return result;
    }

    private static DoubleInt multiplicity(Collection<WorkflowRestriction> restrictions) {
        int min = 1;
        int max = Integer.MAX_VALUE;
        for (WorkflowRestriction each : restrictions) {
            DoubleInt m = each.getMultiplicity();
            min = Math.max(min, m.n1);
            max = Math.min(max, m.n2);
        }
        return new DoubleInt(min, Math.max(min, max));
    }

    private static List<WorkflowElement> inputsOf(Collection<? extends WorkflowConnection> connections) {
        List<WorkflowElement> inputs = new ArrayList<>();
        for (WorkflowConnection c : connections) {
            WorkflowElement s = c.getSource();
            if (s != null && (s.isInput() || WorkflowBaseTool.isInputAction(s)) && !inputs.contains(s)) {
                inputs.add(s);
            }
        }
        return inputs;
    }

    public static Map<WorkflowElement, WorkflowInputRestrictor> create(
        Collection<? extends WorkflowConnection> connections, AlgoAction.WarningReceptor warningReceptor,
        WorkbenchManager manager, WorkflowTraverseContext traverseContext) {
        return create(connections, warningReceptor, manager, false, traverseContext);
    }

    /** With ignoreMultiplicity the restrictors check the data types only (as when configuring). */
    public static Map<WorkflowElement, WorkflowInputRestrictor> create(
        Collection<? extends WorkflowConnection> connections, AlgoAction.WarningReceptor warningReceptor,
        WorkbenchManager manager, boolean ignoreMultiplicity, WorkflowTraverseContext traverseContext) {
        Map<WorkflowElement, WorkflowInputRestrictor> result = new LinkedHashMap<>();
        for (WorkflowElement input : inputsOf(connections)) {
            Collection<WorkflowRestriction> restrictions = getRestrictionsWithPassThroughs(input, connections, traverseContext);
            result.put(input, new WorkflowInputRestrictor(input, new ArrayList<>(restrictions), multiplicity(restrictions),
                !ignoreMultiplicity, warningReceptor));
        }
        return result;
    }
}
