package com.zalvevio.progene.workflow.editor.graph;

import com.zalvevio.api.free.datatypes.framework.listener.ObjectListener;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;

import java.util.Collection;

/**
 * Special listener that gets notified when there are lots of elements and successions that are added in
 * order. The listener is called when addition starts and when addition ends. Hypothetically, the listener
 * could send an update to tell the user "<i>adding 15 elements</i>, please be patient", and when the bulk addition
 * ends. This can speed up the process.
 * 
 * <p/>Use with caution since this is not part of the regular listener protocol.
 */
public interface BulkAdditionToWorkflowObjectListener extends ObjectListener {
    
    /**
     * Bulk addition, stop all modification mode updates. Do something specific to the bulk addition. 
     */
    void startBulkAddition();
    
    /**
     * Receives the added elements as one collection, so a listener can react to the whole batch at
     * once instead of to each element separately.
     */
    void allElementsAdded(Collection<? extends EditableWorkflowElement> editableWorkflowElements);
        
    /**
     * We are done.
     */
    void endBulkAddition();
    
}
