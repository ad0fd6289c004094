/*
 * Scans a workflow's connections and, on the first one that ImportMetadataIterateCommons
 * classifies as Import Metadata to Iterate, returns a shared DISALLOW check; otherwise it returns
 * null, meaning no objection.
 */
package com.zalvevio.progene.workflow.metadata.importer;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflow.execution.BatchPermissibleCheck;
import com.zalvevio.api.clc.workflow.execution.BatchPermissibleChecker;
import com.zalvevio.progene.base.workflow.metadata.importer.ImportMetadataIterateCommons;

import java.util.Collection;

/**
 * Forbids batching when the workflow has a connection from Import Metadata
 * to Iterate.
 */
public class ImportMetadataBatchPermissibleChecker implements BatchPermissibleChecker {

    /**
     * Shared instance; the checker holds no state beyond its constants.
     */
    public final static ImportMetadataBatchPermissibleChecker INSTANCE = new ImportMetadataBatchPermissibleChecker();

    /**
     * Built once, so the same object is returned for every offending workflow; the detail text is
     * wrapped in HTML tags for rich display.
     */
    private final static BatchPermissibleCheck IMPORT_METADATA_CHECK = new BatchPermissibleCheck("Batching is not supported in combination with Import Metadata",
            "<html>" +
            "Import Metadata defines iterations in a way that cannot be combined with batching" +
            "</html>",
            BatchPermissibleCheck.Severity.DISALLOW);

    /**
     * The result depends only on the workflow's connections; an empty connection collection gives
     * null.
     */
    public BatchPermissibleCheck checkBatchPermissible(Workflow workflow, WorkflowElement inputElement) {
        Collection<? extends WorkflowConnection> connections = workflow.getWorkflowConnections();
        for (WorkflowConnection connection : connections) {
            if(ImportMetadataIterateCommons.isImportMetadataToIterate(connection)) {
                return IMPORT_METADATA_CHECK;
            }
        }
        return null;
    }

}
