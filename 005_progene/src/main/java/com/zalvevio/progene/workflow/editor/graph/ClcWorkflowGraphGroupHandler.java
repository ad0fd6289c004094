/*
 * Mirrors workflow groups as foldable group cells in the mxGraph. eventOccurred creates group
 * cells on ADD, ungroups them on REMOVE, rebuilds them on REMOVE_FROM_GROUP and ADD_TO_GROUP, and
 * renames a cell when its group's name changes. As a graph listener it also rebuilds the groups of
 * elements the graph adds or removes. Each rebuild ungroups and then groups again, with every
 * batch wrapped in a model update. A new group cell wraps its elements' cells, gets a collapsed
 * size that fits its name, is registered under the group's unique id, and supplies the group's
 * location.
 */
package com.zalvevio.progene.workflow.editor.graph;

import com.zalvevio.api.base.util.CreateSet;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.util.Mapper;
import com.zalvevio.api.base.util.NamedTools;
import com.zalvevio.api.clc.workflow.util.WorkflowIdTool;
import com.zalvevio.api.free.datatypes.framework.listener.NameChangedEvent;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectEvent;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectListener;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowGroup;
import com.zalvevio.progene.base.workflow.editor.WorkflowLocatable;
import com.zalvevio.progene.base.workflow.event.WorkflowChangeEvent;
import com.zalvevio.progene.workflow.editor.graph.design.WorkflowDesign;
import com.zalvevio.progene.workflow.editor.util.WorkflowGraphTool;
import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGeometry;
import com.mxgraph.model.mxGraphModel;
import com.mxgraph.model.mxICell;
import com.mxgraph.model.mxIGraphModel;
import com.mxgraph.util.mxEvent;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.util.mxRectangle;

import java.util.Collection;
import java.util.List;
import java.util.Set;

final class ClcWorkflowGraphGroupHandler implements ObjectListener, WorkflowGraphListener {
    
    private final ClcWorkflowGraph graph;
    private final WorkflowDesign design;
    /**
     * Maps a workflow element or group to its graph cell by id lookup, and maps a null input to
     * null. Null results are then dropped by getMappedAndNullFilteredList when grouping.
     */
    private final Mapper<WorkflowLocatable, Object> elementToCell = new Mapper<WorkflowLocatable, Object>() {
        @Override
        public Object getMappingOf(WorkflowLocatable source) {
            return source == null ? null : graph.findCellById(source);
        }
    };

    ClcWorkflowGraphGroupHandler(ClcWorkflowGraph graph, WorkflowDesign design) {
        this.graph = graph;
        this.design = design;
        // Registering here is what routes the graph's events to graphChanged.
        this.graph.addGraphListener(this);
    }

    /**
     * While a cell is collapsed, mxGraph keeps its expanded bounds in the alternate bounds. The
     * group is therefore expanded first, so ensureGroupWidth writes the collapsed size into the
     * alternate bounds, and it is then folded again to apply that size.
     */
    private void updateGroups(EditableWorkflowGroup group) {
        mxIGraphModel model = graph.getModel();
        model.beginUpdate();
        try {
            Object groupCell = graph.findCellById(group);
            model.setValue(groupCell, group.getName());
            boolean isGroupCollapsed = false;
            if (model.isCollapsed(groupCell)) {
                graph.foldCells(false, false, new Object[] { groupCell });
                isGroupCollapsed = true;
            }
            ensureGroupWidth(group.getName(), groupCell);
            if (isGroupCollapsed) {
                graph.foldCells(true, false, new Object[] { groupCell });
            }
        }
        finally {
            model.endUpdate();
        }
    }

    /**
     * The collapsed size is the measured size of the name in the group style, plus 20 in width and
     * 5 in height. For example, a label measuring 80 by 15 gives 100 by 20.
     */
    private void ensureGroupWidth(String groupName, Object grouped) {
        mxRectangle bounds = WorkflowGraphTool.getBounds(NamedTools.asNamed(groupName), design.getGroupUISettings().getStyles());
        bounds.setWidth(bounds.getWidth()+ 20);
        bounds.setHeight(bounds.getHeight()+ 5);
        graph.getModel().getGeometry(grouped).setAlternateBounds(bounds);
    }

    /**
     * Does nothing if the group already has a cell, so a repeated ADD creates no duplicate. Cell
     * moves caused by grouping and relocating happen while the move listener is detached, so they
     * do not reach it.
     */
    private void group(EditableWorkflowGroup workflowGroup) {
        if (graph.findCellById(workflowGroup) != null) {
            return;
        }

        mxEventSource.mxIEventListener moveListener = graph.getMoveListener();
        graph.removeListener(moveListener);
        
        mxICell groupCell = groupCell(workflowGroup.getName());
        List<Object> list = IterableTools.getMappedAndNullFilteredList(workflowGroup.getElements(), elementToCell);
        // The 4 is the border passed to groupCells, which is the spacing kept between the children
        // and the group's bounds.
        graph.groupCells(groupCell, 4, list.toArray());
        ensureGroupWidth(workflowGroup.getName(), groupCell);
        setGroupId(workflowGroup, groupCell);
        // The location is read back from the cell after grouping, because groupCells positions the
        // group around its children.
        workflowGroup.setLocation(graph.getCoordinates(groupCell));
        
        // Just above we removed this listener; now it's back. While the graph is first built it has
        // no move listener yet, and none is added.
        if (moveListener != null) {
            graph.addListener(mxEvent.CELLS_MOVED, moveListener);
        }
    }
    
    /**
     * Registers the group cell in the model under the unique id of the workflow group.
     */
    private void setGroupId(EditableWorkflowGroup workflowGroup, mxICell groupCell) {
        // The cell is looked up under its current id, renamed to the unique group id and stored in
        // the model's cell map under that id. If the cell has no id yet, nothing is registered.
        mxGraphModel model = (mxGraphModel)graph.getModel();
        String id = groupCell.getId();
        if (id != null) {
            mxICell cell = (mxICell)model.getCell(id);
            String uniqueGroupId = WorkflowIdTool.toUniqueGroupId(workflowGroup.getUniqueId());
            cell.setId(uniqueGroupId);
            model.getCells().put(uniqueGroupId, cell);
        }
    }

    /**
     * Group cells are vertices that cannot be connected, so edges attach only to the elements
     * inside them. groupCells later sets the bounds of the empty geometry.
     */
    private mxICell groupCell(String name) {
        mxCell group = new mxCell(name, new mxGeometry(), design.getGroupUISettings().getStylesAsString());
        group.setVertex(true);
        group.setConnectable(false);
        return group;
    }
    

    /**
     * Grows the bounds in place by moving the top up by as much as 40 and the left edge left by as
     * much as 10, clamped at 0. It then adds 1.6 times the actual shift to the height and the
     * width. For example, y=25 with height 100 gives y=0 with height 140; a null input is returned
     * unchanged.
     */
    mxRectangle getBoundsForGroup(mxRectangle boundsForGroup) {
        if (boundsForGroup == null) {
            return null;
        }

        // 1. Bigger in y direction
        double yValue = Math.max(0, boundsForGroup.getY() - 40);
        double yDiff = boundsForGroup.getY() - yValue;
        boundsForGroup.setY(yValue);
        boundsForGroup.setHeight(boundsForGroup.getHeight() + 1.6 * yDiff);

        // 2. Ensure that we are bigger in x direction
        double xValue = Math.max(0, boundsForGroup.getX() - 10);
        double xDiff = boundsForGroup.getX() - xValue;
        boundsForGroup.setX(xValue);
        boundsForGroup.setWidth(boundsForGroup.getWidth() + 1.6 * xDiff);

        return boundsForGroup;
    }

    @Override
    public void eventOccurred(ObjectEvent event) {
        if (event instanceof NameChangedEvent && event.getObject() instanceof EditableWorkflowGroup) {
            updateGroups((EditableWorkflowGroup) event.getObject());
        } else if (event instanceof WorkflowChangeEvent) {
            WorkflowChangeEvent changeEvent = (WorkflowChangeEvent)event;
            Collection<EditableWorkflowGroup> workflowGroups = changeEvent.getWorkflowGroups();
            // Events that affect no group end here, before the change type is read.
            if (workflowGroups.isEmpty()) {
                return;
            }

            switch (changeEvent.getChangeType()) {
                case ADD: {
                    addGroups(workflowGroups);
                    graph.postEvent(changeEvent);
                    break;
                }
                case REMOVE: {
                    removeGroups(workflowGroups);
                    graph.postEvent(changeEvent);
                    break;
                }
                // REMOVE_FROM_GROUP rebuilds the groups named in the event, and ADD_TO_GROUP
                // rebuilds the groups of the affected elements; neither case forwards the event.
                case REMOVE_FROM_GROUP: {
                    removeGroups(workflowGroups);
                    addGroups(workflowGroups);
                    break;
                }
                case ADD_TO_GROUP: {
                    reGroup(changeEvent.getWorkflowElements());
                    break;
                }
                default:
                break;
            }
        }
    }

    @Override
    public void graphChanged(Object event) {
        if (event instanceof WorkflowChangeEvent) {
            WorkflowChangeEvent changeEvent = (WorkflowChangeEvent)event;
            switch (changeEvent.getChangeType()) {
                case ADD: 
                case REMOVE: {
                    reGroup(changeEvent.getWorkflowElements());
                    break;
                }
                default:
                break;
            }
        }
    }

    private void reGroup(Collection<? extends EditableWorkflowElement> workflowElements) {
        // The groups are collected in a set, so a group holding several changed elements is
        // rebuilt only once.
        Set<EditableWorkflowGroup> groups = CreateSet.of();
        for (EditableWorkflowElement each : workflowElements) {
            EditableWorkflowGroup workflowGroup = each.getWorkflowGroup();
            if (workflowGroup != null) {
                groups.add(workflowGroup);
            }
        }
        
        removeGroups(groups);
        addGroups(groups);
    }

    private void removeGroups(Collection<EditableWorkflowGroup> workflowGroups) {
        graph.getModel().beginUpdate();
        try {
            for (EditableWorkflowGroup group : workflowGroups) {
                Object groupCell = graph.findCellById(group);
                graph.ungroupCells(new Object[] { groupCell });
            }
        }
        finally {
            graph.getModel().endUpdate();
        }
    }

    /**
     * All groups are created inside one model update. group skips any group that already has a
     * cell, so calling this again does not duplicate cells.
     */
    void addGroups(Collection<EditableWorkflowGroup> workflowGroups) {
        mxIGraphModel model = graph.getModel();
        model.beginUpdate();
        
        try {
            for (EditableWorkflowGroup each : workflowGroups) {
                group(each);
            }
        }
        finally {
            model.endUpdate();
        }
    }
}
