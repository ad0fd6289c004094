/*
 * Keeps the mxGraph edges of a workflow graph in step with its connections. On connect,
 * eventOccurred finds or inserts an edge for each connection and applies its label, style and
 * priority text. On disconnect it removes the edges, and on a priority change it rewrites the edge
 * values; in each of these cases the event is then forwarded with graph.postEvent. Edges are
 * located by walking the source cell's edges and matching source and target ids. When a connection
 * on a modifying output handler is added or removed, the styling of copy-output edges across the
 * whole workflow is refreshed.
 */
package com.zalvevio.progene.workflow.editor.graph;

import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectEvent;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectListener;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowConnection;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowHandler;
import com.zalvevio.progene.base.workflow.event.WorkflowChangeEvent;
import com.zalvevio.progene.workflow.editor.EditableWorkflowManager;
import com.zalvevio.progene.workflow.editor.graph.design.WorkflowDesign;
import com.zalvevio.progene.workflow.editor.graph.design.WorkflowEdgeSettings;
import com.zalvevio.progene.workflow.editor.util.WorkflowGraphTool;
import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxICell;
import com.mxgraph.model.mxIGraphModel;
import com.mxgraph.view.mxStylesheet;

import java.util.Collection;

/**
 * Used internally in the {@link ClcWorkflowGraph} to create edges for
 * connections.
 *
 */
final class ClcWorkflowGraphEdgeHandler implements ObjectListener {
    
    private final ClcWorkflowGraph graph;
    private final EditableWorkflow workflow;
    private final WorkflowDesign design;

    ClcWorkflowGraphEdgeHandler(ClcWorkflowGraph graph, EditableWorkflow workflow, WorkflowDesign design, EditableWorkflowManager workflowManager) {
        this.graph = graph;
        this.workflow = workflow;
        this.design = design;
        applyEdgeDefaults();
    }

    @Override
    public void eventOccurred(ObjectEvent event) {
        
        if (event instanceof WorkflowChangeEvent) {
            WorkflowChangeEvent changeEvent = (WorkflowChangeEvent)event;
            Collection<EditableWorkflowConnection> workflowConnections = changeEvent.getWorkflowConnection();
            // Events that carry no connections return here, so nothing is posted for them.
            if (workflowConnections.isEmpty()) {
                return;
            }

            switch (changeEvent.getChangeType()) {
                case CONNECTED: {
                    createEdge(workflowConnections);
                    graph.postEvent(changeEvent);
                    break;
                }
                case UNCONNECTED: {
                    deleteEdges(workflowConnections);
                    graph.postEvent(changeEvent);
                    break;
                }
                case CONNECTION_PRIORITY: {
                    priorityChanged(workflowConnections);
                    graph.postEvent(changeEvent);
                    break;
                }
                default:
                break;
            }
        }
    }

    /**
     * Connections with no matching edge are skipped. A priority of Integer.MAX_VALUE clears the
     * edge value, since formatPriority returns null for it.
     */
    private void priorityChanged(Collection<EditableWorkflowConnection> workflowConnections) {
        for(EditableWorkflowConnection connection : workflowConnections){
            mxCell edge = (mxCell) findEdge(connection);
            if(edge!=null){
                edge.setValue(formatPriority(connection));
            }
        }
    }

    /**
     * Source and target cells are looked up by the ids that WorkflowGraphTool.sourceTarget returns
     * at indexes 0 and 1. The label and style come from either the copy or the normal edge
     * settings.
     */
    private mxICell addEdge(EditableWorkflowConnection connection) {
        String[] sourceTarget = WorkflowGraphTool.sourceTarget(connection);
        Object sourceCell = graph.findCellById(sourceTarget[0]);
        Object targetCell = graph.findCellById(sourceTarget[1]);
        WorkflowEdgeSettings edgeSettings = getEdgeSettings(connection);       
        String prio = formatPriority(connection);
        
        return (mxICell) graph.insertEdge(graph.getDefaultParent(), prio, edgeSettings.getEdgeLabel(), sourceCell, targetCell, edgeSettings.getStylesAsString());
    }

    /**
     * Integer.MAX_VALUE marks no priority and yields null. Any other value becomes its number
     * followed by a period, so 3 gives "3.".
     */
    private String formatPriority(EditableWorkflowConnection connection) {
        return connection.getPriority() == Integer.MAX_VALUE ? null : String.valueOf(connection.getPriority()) + ".";
    }

    /**
     * The generic return type lets callers assign the result as mxCell, mxICell or Object. Only
     * the source cell's edges are searched, and the method returns null when none of them joins
     * the same source and target ids.
     */
    @SuppressWarnings("unchecked")
    <T extends Object> T findEdge(EditableWorkflowConnection connection) {
        String[] sourceTarget = WorkflowGraphTool.sourceTarget(connection);
        mxICell sourceCell = (mxICell) graph.findCellById(sourceTarget[0]);
        
        mxIGraphModel model = graph.getModel();
        for (int i = 0; i < model.getEdgeCount(sourceCell); i++) {
            mxCell edge = (mxCell) model.getEdgeAt(sourceCell, i);
            if (WorkflowGraphTool.isSame(edge, sourceTarget[0], sourceTarget[1])) {
                return (T) edge;
            }
        }
        return null;
    }

    private void deleteEdge(EditableWorkflowConnection connection) {
        mxCell edge = (mxCell)findEdge(connection);
        if (edge != null) {
            graph.removeCells(new Object[] { edge }, true);
        }
    }
    
    /**
     * Builds "sourceParent/source -> targetParent/target". When the target is a workflow output
     * action it builds "sourceParent/source -> target (Workflow Output)" instead. Export is
     * switched on only while the cell values are converted to strings.
     */
    String getEdgeToolTip(Object cell) {
        mxIGraphModel model = graph.getModel();
        mxICell terminal = WorkflowGraphTool.asCell(model.getTerminal(cell, false));
        mxICell source = WorkflowGraphTool.asCell(model.getTerminal(cell, true));
        
        graph.enableExport(true);
        
        String toolTip = getSourcePartTooltip(source) + " -> " + getTerminalPartTooltip(terminal);
        
        graph.enableExport(false);
        
        return toolTip;
    }

    private String getSourcePartTooltip(mxICell source) {
        String sourceParent = graph.convertValueToString(graph.getModel().getParent(source));
        return sourceParent + "/" + graph.convertValueToString(source);
    }

    private String getTerminalPartTooltip(mxICell terminal) {
        String terminalPart = graph.convertValueToString(terminal);
        if (WorkflowGraphTool.isOutputAction(terminal)) {
            return terminalPart + " (Workflow Output)";
        } else {
            return graph.convertValueToString(graph.getModel().getParent(terminal)) + "/" + terminalPart;
        }
    }
    
    // Installs the design's edge settings as the default edge style of the graph
    private void applyEdgeDefaults() {
        WorkflowEdgeSettings edgeSettings = design.edgeSettings();
        
        mxStylesheet edgeStyle = new mxStylesheet();
        edgeStyle.setDefaultEdgeStyle(edgeSettings.getStyles());
        graph.setStylesheet(edgeStyle);
    }

    /**
     * All edge inserts and restyles happen inside one model update, and endUpdate in the finally
     * block closes that update even when an exception is thrown.
     */
    void createEdge(Collection<EditableWorkflowConnection> workflowConnection) {
        mxIGraphModel model = graph.getModel();
        model.beginUpdate();
        
        try {
            boolean checkForEdgeSettings = false;
            for (EditableWorkflowConnection each : workflowConnection) {
                // Records whether any new connection leaves a modifying handler, because that
                // triggers the workflow-wide restyle below.
                checkForEdgeSettings |= isConnectedModifyingHandler(each);
                
                mxICell edge = (mxICell)findEdge(each);
                // An edge that already exists is not duplicated; only its label and style are
                // reapplied.
                if (edge == null) {
                    edge = addEdge(each);
                } else {
                    ensureEdgeSettings(model, each, edge);
                }
                // A priority of 0 is normalised to Integer.MAX_VALUE, meaning no priority, so such
                // an edge shows no number. Any other priority is written onto the edge, for
                // example "2.".
                if(each.getPriority()==0){
                    each.setPriority(Integer.MAX_VALUE);
                }
                if(each.getPriority()!=Integer.MAX_VALUE){
                    edge.setValue(each.getPriority()+".");
                }
            }
            
            // Every connection in the workflow that WorkflowBaseTool.isCopyOutput accepts gets the
            // copy label and style reapplied.
            if (checkForEdgeSettings) {
                for (EditableWorkflowConnection each : workflow.getWorkflowConnections()) {
                    Object edge = findEdge(each);
                    if (WorkflowBaseTool.isCopyOutput(workflow, each)) {
                        ensureEdgeSettings(model, each, edge);
                    } 
                }
            }
            
        }
        finally {
            model.endUpdate();
        }
    }

    private boolean isConnectedModifyingHandler(EditableWorkflowConnection connection) {
        EditableWorkflowHandler outputReference = connection.getOutputReference();
        return outputReference != null && outputReference.isModifying();
    }

    void deleteEdges(Collection<EditableWorkflowConnection> workflowConnection) {
        mxIGraphModel model = graph.getModel();
        
        model.beginUpdate();
        try {
            boolean checkForEdgeSettings = false;
            // Uses the same batching and the same modifying-handler check as createEdge.
            for (EditableWorkflowConnection each : workflowConnection) {
                checkForEdgeSettings |= isConnectedModifyingHandler(each);
                deleteEdge(each);
            }

            // Edges whose value is the string "copy" have their settings recomputed.
            // getEdgeSettings re-evaluates isCopyOutput, so an edge that no longer qualifies gets
            // the normal label and style.
            if (checkForEdgeSettings) {
                for (EditableWorkflowConnection each : workflow.getWorkflowConnections()) {
                    Object edge = findEdge(each);
                    if ("copy".equals(model.getValue(edge))) {
                        ensureEdgeSettings(model, each, edge);
                    }
                }
            }
        }
        finally {
            model.endUpdate();
        }
    }

    /**
     * Overwrites both the edge value and its style string, so any priority text on the edge is
     * replaced by the label.
     */
    private void ensureEdgeSettings(mxIGraphModel model, EditableWorkflowConnection each, Object edge) {
        WorkflowEdgeSettings edgeSettings = getEdgeSettings(each);
        model.setValue(edge, edgeSettings.getEdgeLabel());
        model.setStyle(edge, edgeSettings.getStylesAsString());
    }

    private WorkflowEdgeSettings getEdgeSettings(EditableWorkflowConnection connection) {
        return WorkflowBaseTool.isCopyOutput(workflow, connection) ? design.copyEdgeSettings() : design.edgeSettings();
    }

}
