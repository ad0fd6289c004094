package com.zalvevio.progene.workflow.editor.graph;

import com.mxgraph.layout.hierarchical.mxHierarchicalLayout;
import com.mxgraph.layout.mxGraphLayout;
import com.mxgraph.model.mxGeometry;
import com.mxgraph.model.mxGraphModel;
import com.mxgraph.model.mxIGraphModel;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.view.mxGraph;
import com.zalvevio.progene.workflow.editor.util.WorkflowGraphTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingConstants;

/**
 * Top-down hierarchical layout of a workflow graph: inputs above, outputs below. The cells directly
 * below the laid-out parent move (elements and groups); the elements of a group are laid out
 * inside it, and the group is placed with the size that holds them. Connections end at ports, which
 * are children of the elements (and elements may sit in groups), so the layout is computed on a
 * plain graph with one box per moving cell and one connection per pair of boxes that a connection
 * joins, and the positions found are then given to the cells. The cells moved are recorded, so that
 * their new locations can be written back to the workflow.
 */
class ClcWorkflowGraphLayout extends mxGraphLayout {

    private static final double RANK_SPACING = 60;
    private static final double CELL_SPACING = 40;
    /** The border between a group and its elements, as the graph groups them. */
    private static final int GROUP_BORDER = 4;
    /** Far enough inside a group that the margins around its elements are measured whole. */
    private static final double INSIDE = 1000;

    private final Set<Object> movedCells = new LinkedHashSet<Object>();

    ClcWorkflowGraphLayout(ClcWorkflowGraph graph) {
        super(graph);
    }

    @Override
    public void execute(Object parent) {
        movedCells.clear();
        layOut(parent);
    }

    /**
     * Lays out the cells directly below the parent. The elements of each group there are laid out
     * inside the group first, and the group takes the size that holds them.
     */
    private void layOut(Object parent) {
        mxIGraphModel model = graph.getModel();
        for (int i = 0; i < model.getChildCount(parent); i++) {
            Object cell = model.getChildAt(parent, i);
            if (WorkflowGraphTool.isGroup(cell)) {
                layOut(cell);
                fitGroup(cell);
            }
        }
        mxGraph plain = new mxGraph();
        Object plainParent = plain.getDefaultParent();
        Map<Object, Object> boxes = new LinkedHashMap<Object, Object>();
        plain.getModel().beginUpdate();
        try {
            for (int i = 0; i < model.getChildCount(parent); i++) {
                Object cell = model.getChildAt(parent, i);
                mxGeometry geometry = model.getGeometry(cell);
                if (model.isVertex(cell) && geometry != null && !geometry.isRelative()) {
                    mxRectangle size = shownBounds(model, cell, geometry);
                    boxes.put(cell, plain.insertVertex(plainParent, null, null, geometry.getX(), geometry.getY(),
                            size.getWidth(), size.getHeight()));
                }
            }
            Set<List<Object>> joined = new LinkedHashSet<List<Object>>();
            for (Object cell : boxes.keySet()) {
                for (Object edge : edgesInside(model, cell)) {
                    Object source = movingCellOf(model, model.getTerminal(edge, true), parent);
                    Object target = movingCellOf(model, model.getTerminal(edge, false), parent);
                    List<Object> pair = List.of(boxes.getOrDefault(source, cell), boxes.getOrDefault(target, cell));
                    if (source == cell && target != cell && boxes.containsKey(target) && joined.add(pair)) {
                        plain.insertEdge(plainParent, null, null, pair.get(0), pair.get(1));
                    }
                }
            }
        } finally {
            plain.getModel().endUpdate();
        }
        if (boxes.isEmpty()) {
            return;
        }

        mxHierarchicalLayout layout = new mxHierarchicalLayout(plain, SwingConstants.NORTH);
        layout.setInterRankCellSpacing(RANK_SPACING);
        layout.setIntraCellSpacing(CELL_SPACING);
        layout.execute(plainParent);

        for (Map.Entry<Object, Object> each : boxes.entrySet()) {
            mxGeometry placed = plain.getModel().getGeometry(each.getValue());
            mxGeometry geometry = model.getGeometry(each.getKey());
            if (placed.getX() != geometry.getX() || placed.getY() != geometry.getY()) {
                geometry = (mxGeometry) geometry.clone();
                geometry.setX(placed.getX());
                geometry.setY(placed.getY());
                model.setGeometry(each.getKey(), geometry);
                movedCells.add(each.getKey());
                if (WorkflowGraphTool.isGroup(each.getKey())) {
                    // the elements of a moved group move with it
                    movedCells.addAll(Arrays.asList(mxGraphModel.getChildVertices(model, each.getKey())));
                }
            }
        }
    }

    /** The bounds of the geometry a cell is shown with: a group folded for the layout keeps its unfolded bounds as its alternate bounds. */
    private static mxRectangle shownBounds(mxIGraphModel model, Object cell, mxGeometry geometry) {
        return model.isCollapsed(cell) && WorkflowGraphTool.isGroup(cell) && geometry.getAlternateBounds() != null
                ? geometry.getAlternateBounds() : geometry;
    }

    /**
     * Puts the group's elements below its label and sizes the group around them, with the margins
     * the graph gives a group (they are measured with the elements well inside the group, as they
     * are cut at the group's origin).
     */
    private void fitGroup(Object group) {
        mxIGraphModel model = graph.getModel();
        Object[] children = mxGraphModel.getChildVertices(model, group);
        if (children.length == 0) {
            return;
        }
        mxRectangle placed = graph.getBoundingBoxFromGeometry(children);
        moveBy(model, children, INSIDE - placed.getX(), INSIDE - placed.getY());
        mxRectangle bounds = graph.getBoundsForGroup(group, children, GROUP_BORDER);
        moveBy(model, children, -bounds.getX(), -bounds.getY());
        mxGeometry geometry = (mxGeometry) model.getGeometry(group).clone();
        mxRectangle size = shownBounds(model, group, geometry);
        size.setWidth(bounds.getWidth());
        size.setHeight(bounds.getHeight());
        model.setGeometry(group, geometry);
        movedCells.addAll(Arrays.asList(children));
    }

    private static void moveBy(mxIGraphModel model, Object[] cells, double dx, double dy) {
        for (Object cell : cells) {
            mxGeometry geometry = (mxGeometry) model.getGeometry(cell).clone();
            geometry.setX(geometry.getX() + dx);
            geometry.setY(geometry.getY() + dy);
            model.setGeometry(cell, geometry);
        }
    }

    /** The connections at the cell and at every cell inside it (its ports, a group's elements). */
    private static Collection<Object> edgesInside(mxIGraphModel model, Object cell) {
        Set<Object> edges = new LinkedHashSet<Object>();
        List<Object> todo = new ArrayList<Object>();
        todo.add(cell);
        while (!todo.isEmpty()) {
            Object each = todo.remove(todo.size() - 1);
            for (int i = 0; i < model.getEdgeCount(each); i++) {
                edges.add(model.getEdgeAt(each, i));
            }
            for (int i = 0; i < model.getChildCount(each); i++) {
                Object child = model.getChildAt(each, i);
                if (model.isVertex(child)) {
                    todo.add(child);
                }
            }
        }
        return edges;
    }

    /** The child of the parent that holds the terminal, or null when the parent does not hold it. */
    private static Object movingCellOf(mxIGraphModel model, Object terminal, Object parent) {
        Object cell = terminal;
        while (cell != null && model.getParent(cell) != parent) {
            cell = model.getParent(cell);
        }
        return cell;
    }

    /** The cells whose location the last execute changed. */
    Collection<Object> getMovedCells() {
        return movedCells;
    }
}
