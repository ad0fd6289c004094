/*
 * Reacts to channel-change events by pruning connections that use handlers an element no longer
 * has, then rebuilding that element's ports. eventOccurred ignores every other event type and
 * passes the event's element to removeDeadConnectionsAndUpdatePorts. That method scans all
 * workflow connections and collects those whose source side uses an output handler, or whose
 * target side uses an input handler, missing from the element's current handler lists. It removes
 * them through the workflow manager and then asks the port handler to resize and recreate the
 * element's ports.
 */
package com.zalvevio.progene.workflow.editor.graph;

import com.zalvevio.api.free.datatypes.framework.listener.ObjectEvent;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectListener;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowConnection;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowHandler;
import com.zalvevio.progene.base.workflow.event.WorkflowChannelChangeEvent;
import com.zalvevio.progene.workflow.editor.EditableWorkflowManager;

import java.util.ArrayList;
import java.util.Collection;

/**
 * When a handler on a workflow element has its number of channels changed this class will adjust the links when a
 * workflow channel change event occurs
 */
class ChannelModificationHandler implements ObjectListener {
    
    private final EditableWorkflow workflow;
    private final EditableWorkflowManager workflowManager;
    private final ClcWorkflowGraphPortHandler portHandler;
    
    public ChannelModificationHandler(EditableWorkflow workflow, EditableWorkflowManager workflowManager, ClcWorkflowGraphPortHandler portHandler) {
        this.workflow = workflow;
        this.workflowManager = workflowManager;
        this.portHandler = portHandler;
    }
    
    /**
     * The handler lists read here are the element's current ones, after the channel change, so any
     * connection still naming a dropped handler counts as dead.
     */
    private void removeDeadConnectionsAndUpdatePorts(EditableWorkflowElement element) {
        
        // Remove dead connections
        Collection<EditableWorkflowConnection> connections = workflow.getWorkflowConnections();
        // Dead connections are gathered during the scan and removed afterwards in a single call to
        // the workflow manager.
        Collection<EditableWorkflowConnection> removeConnections = new ArrayList<EditableWorkflowConnection>();
        Collection<EditableWorkflowHandler> newInputHandlers = element.getInputHandlers();
        Collection<EditableWorkflowHandler> newOutputHandlers = element.getOutputHandlers();
        for(EditableWorkflowConnection c : connections){
            if(element.equals(c.getSource()) && !newOutputHandlers.contains(c.getOutputReference())){
                removeConnections.add(c);
            }
            if(element.equals(c.getTarget()) && !newInputHandlers.contains(c.getInputReference())){
                removeConnections.add(c);
            }
        }
        
        // The element is marked dirty only when at least one connection is actually removed, while
        // its ports are recreated in every case, even when nothing was removed.
        if(removeConnections.size()>0){
            if(!element.isDirty()){
                element.setDirty(true);
            }
            workflowManager.removeConnections(removeConnections);
        }
        
        // Resize and recreate ports
        portHandler.resizeAndRecreatePorts(element);
        
    }

    @Override
    public void eventOccurred(ObjectEvent event) {
        if (!(event instanceof WorkflowChannelChangeEvent)) {
            return;
        }

        WorkflowChannelChangeEvent chEvent = (WorkflowChannelChangeEvent)event;
        EditableWorkflowElement element = chEvent.getElement();
        removeDeadConnectionsAndUpdatePorts(element);
    }

}
