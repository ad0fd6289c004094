/*
 * Reports when an input element feeds an iterate control element directly, with a message that
 * batching on it adds another layer. Only connections whose source is the input element and whose
 * target has the class key workflow_control_iterate count.
 */
package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflow.execution.BatchPermissibleCheck;
import com.zalvevio.api.clc.workflow.execution.BatchPermissibleChecker;

import java.util.Collection;

public class IterateBatchPermissibleChecker implements BatchPermissibleChecker
{

    /**
     * The checker holds no state, so this one shared instance serves every call.
     */
    public static final BatchPermissibleChecker ITERATE_INSTANCE = new IterateBatchPermissibleChecker();

    /**
     * Severity INFO; the long description is HTML markup, while the short one is plain text.
     */
    private static final BatchPermissibleCheck ITERATE_CHECK = new BatchPermissibleCheck( "The workflow already creates batch units for this input. Another layer of batching will be added.",
                                                                                          "<html>This workflow is designed for batching over this input, and checking this box is not required to create batch units for the selected inputs.<br>It is possible to add another layer of batching by checking this box. The batch units can be configured in a later step.</html>",
                                                                                          BatchPermissibleCheck.Severity.INFO );

    /**
     * Returns the shared check at the first matching connection and null when none match. An input
     * connected straight to an iterate element gets the check. One that reaches it only through
     * another element gets null, because that later connection's source is the other element.
     */
    @Override
    public BatchPermissibleCheck checkBatchPermissible ( Workflow workflow, WorkflowElement inputElement )
    {
        Collection< ? extends WorkflowConnection > connections = workflow.getWorkflowConnections();
        for ( WorkflowConnection connection : connections )
        {
            if ( !inputElement.equals( connection.getSource() ) )
            {
                continue;
            }
            WorkflowElement target = connection.getTarget();
            if ( "workflow_control_iterate".equals( target.getClassKey() ) )
            {
                return ITERATE_CHECK;
            }
        }
        return null;
    }

}
