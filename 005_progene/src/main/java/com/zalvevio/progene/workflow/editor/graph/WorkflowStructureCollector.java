/*
 * Sorts a collection of JGraphX cells into the workflow objects behind them: connections, groups,
 * and elements split into inputs, outputs and ordinary elements. collect dispatches each cell by
 * kind and maps edges, groups and vertices back to the EditableWorkflow through WorkflowGraphTool.
 * Any cell that maps to nothing is recorded in a problem list. Results accumulate across calls in
 * sets and a list, and are read through the getters afterwards.
 */
package com.zalvevio.progene.workflow.editor.graph;

import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.CreateSet;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.util.MapOfSets;
import com.zalvevio.api.base.workflow.WorkflowTool;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowConnection;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowGroup;
import com.zalvevio.progene.workflow.editor.util.WorkflowGraphTool;
import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxICell;
import com.mxgraph.model.mxIGraphModel;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public class WorkflowStructureCollector {
    
    /**
     * These are the keys of the elements map. Each element is stored under the input key if it is
     * an input action, else under the output key if it is an output action, else under the element
     * key.
     */
    private static final String OUTPUT_KEY = "output";
    private static final String INPUT_KEY = "input";
    private static final String ELEMENT_KEY = "element";
    
    /**
     * These are sets, so a connection or group reached from several cells is kept only once.
     */
    private final Set<EditableWorkflowConnection> connections = CreateSet.of();
    private final Set<EditableWorkflowGroup> groups = CreateSet.of();
    private final MapOfSets<String, EditableWorkflowElement> elements = MapOfSets.createEmpty();
    private final List<Object> problem = CreateList.of();
    private final EditableWorkflow workflow; 
    private final mxIGraphModel model;

    
    WorkflowStructureCollector(mxIGraphModel model, EditableWorkflow workflow) {
        this.model = model;
        this.workflow = workflow;
    }
    
    /**
     * Edges are checked first, then groups. Any other cell is treated as an element vertex, after
     * being replaced by its parent when it is a port. With includeConnections, each collected
     * element also pulls in every workflow connection that starts or ends at it.
     */
    void collect(Collection<Object> cells, boolean includeConnections) {
        
        for(Object o : cells) {    
            if(model.isEdge(o)) {
              collectConnection(o, cells);
            } else if(WorkflowGraphTool.isGroup(o)) {
              collectGroup(o);
            } else {
                o = getParentIfPresent(o);
                collectElement(o, includeConnections);
            }
        }        
    }
    
    private Object getParentIfPresent(Object o) {
        return (isPortSelected(o)) ? model.getParent(o) : o;
    }

    /**
     * A cell counts as a port when it has no children and is neither an element nor an output
     * action vertex. Such a cell stands for its parent element vertex.
     */
    private boolean isPortSelected(Object o) {
        return model.getChildCount(o)==0 && !WorkflowGraphTool.isOutputAction(o) && !WorkflowGraphTool.isElement(o);
    }

    private void collectElement(Object o, boolean includeConnections) {
        
        EditableWorkflowElement element = null;
        if(WorkflowGraphTool.isElement(o)) {
            element = WorkflowGraphTool.getElement(workflow, o); 
        }
        //Elements
        if(element!=null) {
            String key = ELEMENT_KEY;
            if(WorkflowBaseTool.isInputAction(element)) {
                key = INPUT_KEY;
            } else if(WorkflowBaseTool.isOutputAction(element)) {
                key = OUTPUT_KEY;
            }
            elements.add(key, element);
            // These connections come from the workflow, not from the edges among the cells. They
            // are therefore included even when their edges were not part of the collection.
            if (includeConnections) {
                Collection<EditableWorkflowConnection> asSource = WorkflowTool.findConnectionForSource(workflow, element);
                Collection<EditableWorkflowConnection> asTarget = WorkflowTool.findConnectionForTarget(workflow, element);
                connections.addAll(CreateList.asConcatenationOf(asSource, asTarget));
            }
        } else {
            problem.add(o);
        }        
    }

    private void collectConnection(Object o, Collection<Object> cells) {
        
        mxICell edge = (mxICell) o;
        mxICell target = (mxICell) getParentIfPresent(edge.getTerminal(false));
        mxICell source = (mxICell) getParentIfPresent(edge.getTerminal(true));

        // An edge missing a terminal is skipped quietly and is not recorded as a problem.
        if(target==null||source==null) {                            
            return;
        }

        EditableWorkflowConnection conn = WorkflowGraphTool.getWorkflowConnectionFromEdge(workflow, (mxCell) o);
        if(conn!=null) {
            connections.add(conn);
        } else {
            problem.add(o);
        }
    }

    private void collectGroup(Object o) {
        EditableWorkflowGroup workflowGroup = WorkflowGraphTool.getWorkflowGroup(workflow, o);
        if(workflowGroup!=null) {
            groups.add(workflowGroup);
        } else {
            problem.add(o);
        }
    }

    /**
     * Returns the field itself, holding the raw cells that could not be mapped to a workflow
     * element, connection or group.
     */
    public Collection<Object> getProblems() {
        return problem;
    }
    
    /**
     * True once at least one key has been filled, whether input, output or ordinary element.
     */
    boolean hasElements() {
        return elements.asMap().size()>0;
    }
    
    public Set<EditableWorkflowGroup> getGroups() {
        return groups;
    }

    /**
     * Flattens the three key groups into one iterable covering inputs, outputs and ordinary
     * elements.
     */
    public Iterable<EditableWorkflowElement> getAllElements() {
        return IterableTools.<EditableWorkflowElement>flatten(elements.asMap().values());
    }

    public Collection<EditableWorkflowConnection> getConnections() {
        return connections;
    }

    public Collection<EditableWorkflowElement> getElements() {
        return elements.get(ELEMENT_KEY);
    }

    public Collection<EditableWorkflowElement> getInputs() {    
        return elements.get(INPUT_KEY);
    }

    public Collection<EditableWorkflowElement> getOutputs() {    
        return elements.get(OUTPUT_KEY);
    }
        
}
