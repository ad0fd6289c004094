// Stand-in for the absent workbench host.
package com.zalvevio.api.base.workflow;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;

public final class WorkflowTool {
    private WorkflowTool() {
    }

    // Versions are compared at two decimals so that 1.1 and 1.10000001 are the same version.
    public static double adjustVersion(double version) {
        return BigDecimal.valueOf(version).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public static <C extends WorkflowConnection> Collection<C> findConnectionForTarget(Workflow workflow, WorkflowElement element) {
        return findConnectionForTarget(workflow, element, null);
    }

    // Connections into the element; with a handler only those into that handler.
    // The connections come back typed as the workflow's own connection type.
    @SuppressWarnings("unchecked")
    public static <C extends WorkflowConnection> Collection<C> findConnectionForTarget(Workflow workflow, WorkflowElement element, WorkflowHandler handler) {
        Collection<C> result = new ArrayList<>();
        for (WorkflowConnection c : workflow.getWorkflowConnections()) {
            if (c.getTarget() == element && (handler == null || sameHandler(c.getInputReference(), handler))) {
                result.add((C) c);
            }
        }
        return result;
    }

    public static <C extends WorkflowConnection> Collection<C> findConnectionForSource(Workflow workflow, WorkflowElement element) {
        return findConnectionForSource(workflow, element, null);
    }

    // Connections out of the element; with a handler only those out of that handler.
    // The connections come back typed as the workflow's own connection type.
    @SuppressWarnings("unchecked")
    public static <C extends WorkflowConnection> Collection<C> findConnectionForSource(Workflow workflow, WorkflowElement element, WorkflowHandler handler) {
        Collection<C> result = new ArrayList<>();
        for (WorkflowConnection c : workflow.getWorkflowConnections()) {
            if (c.getSource() == element && (handler == null || sameHandler(c.getOutputReference(), handler))) {
                result.add((C) c);
            }
        }
        return result;
    }

    private static boolean sameHandler(WorkflowHandler a, WorkflowHandler b) {
        return a == b || (a != null && a.getClassKey() != null && a.getClassKey().equals(b.getClassKey()));
    }
}
