package com.zalvevio.progene.workflow.editor.graph;

import com.mxgraph.layout.hierarchical.mxHierarchicalLayout;
import com.mxgraph.model.mxGeometry;
import com.mxgraph.util.mxRectangle;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.SwingConstants;

/**
 * Top-down hierarchical layout of a workflow graph (inputs above, outputs below). It keeps the
 * connection styles of the editor and records which cells it moved, so that their new locations can
 * be written back to the workflow.
 */
class ClcWorkflowGraphLayout extends mxHierarchicalLayout {

    private final Set<Object> movedCells = new LinkedHashSet<Object>();

    ClcWorkflowGraphLayout(ClcWorkflowGraph graph) {
        super(graph, SwingConstants.NORTH);
        setDisableEdgeStyle(false);
        setInterRankCellSpacing(60);
        setIntraCellSpacing(40);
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
