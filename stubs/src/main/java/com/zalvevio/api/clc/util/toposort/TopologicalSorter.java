// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.util.toposort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class TopologicalSorter {
    private TopologicalSorter() {
    }

    /** The nodes ordered so that each comes before its successors; ties keep the given order. */
    public static <T> List<T> sortBySuccessors(Collection<? extends T> nodes, SuccessorFunction<T> successors) throws TopologicalSorterCycleException {
        Map<T, Integer> state = new IdentityHashMap<>(); // 1 = on stack, 2 = done
        List<T> reversed = new ArrayList<>();
        for (T n : nodes) {
            visit(n, successors, state, reversed, nodes);
        }
        List<T> result = new ArrayList<>();
        for (int i = reversed.size() - 1; i >= 0; i--) {
            result.add(reversed.get(i));
        }
        return result;
    }

    private static <T> void visit(T n, SuccessorFunction<T> successors, Map<T, Integer> state, List<T> out, Collection<? extends T> nodes)
            throws TopologicalSorterCycleException {
        Integer s = state.get(n);
        if (s != null) {
            if (s == 1) {
                throw new TopologicalSorterCycleException("Cycle through " + n);
            }
            return;
        }
        state.put(n, 1);
        List<T> succ = new ArrayList<>(successors.getSuccessors(n));
        for (int i = succ.size() - 1; i >= 0; i--) {
            if (nodes.contains(succ.get(i))) {
                visit(succ.get(i), successors, state, out, nodes);
            }
        }
        state.put(n, 2);
        out.add(n);
    }
}
