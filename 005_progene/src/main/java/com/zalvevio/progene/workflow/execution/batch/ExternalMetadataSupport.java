/*
 * Makes sure a workflow contains the element whose unique id is externally_set_metadata, and
 * returns the passed workflow when it already has one. Otherwise it serializes the workflow to a
 * bean, lets ExternallySetMetadataParameters add the holder element, and returns a new
 * BaseWorkflow built from that bean. Callers must therefore use the returned workflow.
 */
package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.metadata.ExternallySetMetadataParameters;
import com.zalvevio.api.clc.workflow.util.WorkflowSerializer;
import com.zalvevio.api.clc.workflows.BaseWorkflow;
import com.zalvevio.api.clc.workflows.bean.WorkflowBean;

import java.util.Collection;

public class ExternalMetadataSupport
{
    public static Workflow withSupportForExternalMetadata ( Workflow originalWorkflow )
    {
        Collection< ? extends WorkflowElement > elements = originalWorkflow.getWorkflowElements();
        for ( WorkflowElement element : elements )
        {
            if ( "externally_set_metadata".equals( element.getUniqueId() ) )
            {
                return originalWorkflow;
            }
        }
        WorkflowSerializer wfSerializer = new WorkflowSerializer();
        WorkflowBean workflowBean = wfSerializer.serialize( originalWorkflow );
        ExternallySetMetadataParameters.addExternallySetMetadataHolderElementIfNotExists( workflowBean );
        return new BaseWorkflow( workflowBean );
    }

}
