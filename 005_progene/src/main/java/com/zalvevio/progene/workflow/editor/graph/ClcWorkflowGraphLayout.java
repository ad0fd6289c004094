package com.zalvevio.progene.workflow.editor.graph;

import com.mxgraph.layout.hierarchical.mxHierarchicalLayout;
import com.mxgraph.model.mxGeometry;
import com.mxgraph.model.mxIGraphModel;
import com.mxgraph.util.mxRectangle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingConstants;

/**
 * Top-down hierarchical layout of a workflow graph (inputs above, outputs below). Only the cells
 * directly below the laid-out parent move (elements and groups); connections end at ports, which
 * are children of the elements, so each cell counts the connections of all cells inside it. It keeps
 * the connection styles of the editor and records which cells it moved, so that their new locations
 * can be written back to the workflow.
 */
class ClcWorkflowGraphLayout extends mxHierarchicalLayout {

    private final Set<Object> movedCells = new LinkedHashSet<Object>();

    ClcWorkflowGraphLayout(ClcWorkflowGraph graph) {
        super(graph, SwingConstants.NORTH);
        setDisableEdgeStyle(false);
        traverseAncestors = false;
        setInterRankCellSpacing(60);
        setIntraCellSpacing(40);
    }

    /** The connections between this cell (or a cell inside it) and a cell outside it. */
    @Override
    public Object[] getEdges(Object cell) {
        Set<Object> edges = new LinkedHashSet<Object>();
        collectEdges(graph.getModel(), cell, edges);
        List<Object> result = new ArrayList<Object>();
        for (Object edge : edges) {
            Object source = graph.getView().getVisibleTerminal(edge, true);
            Object target = graph.getView().getVisibleTerminal(edge, false);
            if (source != target && (source == cell || target == cell)) {
                result.add(edge);
            }
        }
        return result.toArray();
    }

    private static void collectEdges(mxIGraphModel model, Object cell, Set<Object> edges) {
        for (int i = 0; i < model.getEdgeCount(cell); i++) {
            edges.add(model.getEdgeAt(cell, i));
        }
        for (int i = 0; i < model.getChildCount(cell); i++) {
            Object child = model.getChildAt(cell, i);
            if (model.isVertex(child)) {
                collectEdges(model, child, edges);
            }
        }
    }

    @Override
    public mxRectangle setVertexLocation(Object cell, double x, double y) {
        mxGeometry before = graph.getModel().getGeometry(cell);
        mxRectangle result = super.setVertexLocation(cell, x, y);
        mxGeometry after = graph.getModel().getGeometry(cell);
        if (before == null || after == null || before.getX() != after.getX() || before.getY() != after.getY()) {
            movedCells.add(cell);
        }
        return result;
    }

    /** The cells whose location the last execute changed. */
    Collection<Object> getMovedCells() {
        return movedCells;
    }
}
