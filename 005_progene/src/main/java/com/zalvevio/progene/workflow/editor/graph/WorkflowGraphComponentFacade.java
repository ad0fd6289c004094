/*
 * Builds a read-only preview of a workflow as a JGraphX graph and wraps it, with a disabled Swing
 * graph component and the default design, in a DefaultWorkflowGraphMarkable.
 * createSimpleWorkflowView opens one model update. Inside it, buildSimpleGraph adds a vertex for
 * each element through addElement, which reuses vertices by unique id, and an edge for each
 * connection. A hierarchical layout then runs before the update is closed. If any element cannot
 * be turned into a vertex, the method returns null and no component is created.
 */
package com.zalvevio.progene.workflow.editor.graph;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.progene.workflow.editor.graph.design.WorkflowDesign;
import com.zalvevio.progene.workflow.editor.graph.design.WorkflowElementUiSettings;
import com.zalvevio.progene.workflow.editor.util.WorkflowGraphTool;
import com.mxgraph.layout.hierarchical.mxHierarchicalLayout;
import com.mxgraph.model.mxGraphModel;
import com.mxgraph.model.mxICell;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.view.mxGraph;

import java.awt.Color;

public class WorkflowGraphComponentFacade {

    
    /**
     * Builds a simplified, non-editable view of the workflow graph.
     * 
     * @return the view, or null if an element of the workflow could not be added
     */
    public DefaultWorkflowGraphMarkable createSimpleWorkflowView(Workflow workflow) {
        // The design is loaded from the default design resource on every call, and the same
        // instance styles the vertices and colours the component.
        WorkflowDesign design = new WorkflowDesign("/workflow/designs/default-design.xml");
        mxGraph graph = new mxGraph();
        try {
            // Vertices, edges and layout all happen inside one model update. The finally block
            // closes it on every path, including the early null return, so the model is never left
            // mid-update.
            graph.getModel().beginUpdate();
            if(!buildSimpleGraph(workflow, graph, design)) return null;
            // Layout must come after all vertices exist, because addElement places every vertex at
            // (0,0) and only the hierarchical layout gives them their positions.
            layoutSimpleGraph(graph);
        } finally {
            graph.getModel().endUpdate();
        }
        return new DefaultWorkflowGraphMarkable(workflow, graph, createUiComponent(graph, design), design);     
    }
    
    private mxGraphComponent createUiComponent(mxGraph graph, WorkflowDesign design) {
        
        mxGraphComponent component = new mxGraphComponent(graph);
        
        // Background color trix to make the GraphComponent
        // behave like the editor component. 
        component.getViewport().setOpaque(true);
        Color editorBackground = design.getEditorBackground();
        component.getViewport().setBackground(editorBackground);
        // Disabling the component keeps the user from editing the preview through it, and the
        // opaque viewport and component both get the design's editor background.
        component.setEnabled(false);
        component.setOpaque(true);
        component.setBackground(editorBackground);
        
        return component;
    }
    
    private boolean layoutSimpleGraph(mxGraph graph) {
        
        mxHierarchicalLayout layout = new mxHierarchicalLayout(graph);
        layout.setDisableEdgeStyle(false);
        try {
            layout.execute(graph.getDefaultParent());
            return true;
        } catch(IllegalArgumentException ex) {
            return false;
        }
    }
    
    /**
     * Returns false as soon as addElement yields null for an element, and the caller turns that
     * into a null view. With no connections, every input, output and plain element is added as a
     * free vertex. With connections, only elements that are the source or target of a connection
     * get a vertex, so an element that takes part in no connection is not shown.
     */
    private boolean buildSimpleGraph(Workflow workflow, mxGraph graph, WorkflowDesign defaultDesign) {
        
        mxICell source;
        mxICell target;
        if (workflow.getWorkflowConnections().isEmpty()) {
            //No connections - elements are not connected!
            for(WorkflowElement element : workflow.getWorkflowInputs()) {
                source = addElement(graph, element, defaultDesign);
                if(source==null) {
                    graph.removeCells();
                    return false;
                }
            }
            for (WorkflowElement element : workflow.getWorkflowOutputs()) {
                source = addElement(graph, element, defaultDesign);
                if (source == null) {
                    graph.removeCells();
                    return false;
                }
            }
            for (WorkflowElement element : workflow.getWorkflowElements()) {
                source = addElement(graph, element, defaultDesign);
                if (source == null) {
                    graph.removeCells();
                    return false;
                }
            }    
        } else {
            for (WorkflowConnection conn : workflow.getWorkflowConnections()) {

                // An element used by several connections is added once, because addElement returns
                // the existing vertex on later calls. For example, connections A->B and B->C give
                // three vertices and two edges.
                source = addElement(graph, conn.getSource(), defaultDesign); 
                target = addElement(graph, conn.getTarget(), defaultDesign);
                if(source==null||target==null){
                    graph.removeCells();
                    return false;
                }               

                WorkflowHandler outputReference = conn.getOutputReference();
                // The edge label is the name of the connection's output handler, or no label when
                // the connection has no output reference.
                String connectionText = outputReference == null ? null : outputReference.getName();
                
                // The edge id joins the two vertex ids, which are the elements' unique ids set in
                // addElement, with "->" between them.
                graph.insertEdge(graph.getDefaultParent(), source.getId()+"->"+target.getId(), connectionText, source, target);
            }
        }
        return true;
    }
    
    /**
     * Returns null only for a null element. Otherwise it returns the vertex whose id is the
     * element's unique id, creating that vertex if the model has none yet.
     */
    private mxICell addElement(mxGraph graph, WorkflowElement element, WorkflowDesign design) {
        if (element == null) return null;
        mxICell cell = (mxICell) ((mxGraphModel) graph.getModel()).getCell(element.getUniqueId());
        if (cell == null) {
            
            WorkflowElementUiSettings uiConfiguration = design.getElementSettings(element);
            final mxRectangle labelSize = WorkflowGraphTool.getBounds(element, uiConfiguration.getStyles());
            // The size is the measured label plus padding of 20 in width and 10 in height. For
            // example, a label measured at 80 x 15 gives a 100 x 25 vertex.
            cell = (mxICell) graph.insertVertex(graph.getDefaultParent(), 
                        element.getUniqueId(), 
                        element.getName(),                         
                        0,0,                               // X,Y
                        labelSize.getWidth()+20, labelSize.getHeight()+10, // W,H
                        uiConfiguration.getStylesAsString()
            );
            
        }
        return cell;
    }

}
