/*
 * Walks an mxGraph model forward from the start cells and returns every vertex reached, plus the
 * port cells, edges and target ports that lead there; both collectSuccessors overloads fill one
 * shared marked set.
 */
package com.zalvevio.progene.workflow.editor.graph;

import com.zalvevio.api.base.util.CreateSet;
import com.zalvevio.progene.workflow.editor.util.WorkflowGraphTool;
import com.mxgraph.model.mxIGraphModel;

import java.util.Collection;
import java.util.Set;

/**
 * Collects the cells on the paths leading from a set of start cells.
 */
class ClcWorkflowGraphPathHandler {

    private final mxIGraphModel model;
    private final Object defaultParent;

    ClcWorkflowGraphPathHandler(mxIGraphModel model, Object defaultParent) {
        this.model = model;
        this.defaultParent = defaultParent;
    }

    /**
     * The result is the marked set itself, so a start cell already reached from an earlier start
     * is not walked again.
     */
    Collection<Object> getPath(Collection<Object> start) {
        Set<Object> marked = CreateSet.of();
        for (Object object : start) {
            collectSuccessors(marked, object);
        }
        return marked;
    }

    private void collectSuccessors(Set<Object> marked, Object object) {
        // This check ends the walk on cycles and on vertices reachable by more than one route.
        if (marked.contains(object)) {
            return;
        }
        marked.add(object);

        int childCount = model.getChildCount(object);
        for (int i = 0; i < childCount; i++) {
            collectSuccessors(marked, object, model.getChildAt(object, i));
        }
    }

    private void collectSuccessors(Set<Object> marked, Object object, Object portCell) {

        int edgeCount = model.getEdgeCount(portCell);

        for (int j = 0; j < edgeCount; j++) {
            Object edge = model.getEdgeAt(portCell, j);
            // Only the target end is read, so an edge ending at this port has this port as target,
            // its parent equals object, and the test below skips it; only outgoing edges are
            // followed.
            Object terminal = model.getTerminal(edge, false);
            Object parent = model.getParent(terminal);

            boolean outputAction = WorkflowGraphTool.isOutputAction(terminal);

            // A target whose parent is the default parent is a top-level cell; it is kept only
            // when it is an output action and is never recursed into.
            if (parent != object && (outputAction || parent != defaultParent)) {
                marked.add(portCell);
                marked.add(edge);
                marked.add(terminal);

                if (parent != defaultParent) {
                    collectSuccessors(marked, parent);
                }
            }
        }
    }
}
