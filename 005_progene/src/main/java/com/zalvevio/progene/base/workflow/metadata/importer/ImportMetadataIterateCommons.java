/*
 * Recognises a connection from the main output of an Import Metadata element into an Iterate, and
 * finds the Import Metadata element feeding a given Iterate. The rewrite contributor applies the
 * first test to every connection of the workflow; both helpers are static and hold no state.
 */
package com.zalvevio.progene.base.workflow.metadata.importer;

import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;

import java.util.Collection;

/**
 * The link between Import Metadata and Iterate: the output channel of Import Metadata going
 * into an Iterate.
 */
public final class ImportMetadataIterateCommons {

    public static final String IMPORT_METADATA_CLASS_KEY = "workflow_import_metadata";
    public static final String OUTPUT_CHANNEL_CLASS_KEY = "output";

    private ImportMetadataIterateCommons() {
    }

    public static boolean isImportMetadataToIterate(WorkflowConnection connection) {
        // Either end missing means no match, which also keeps the class key reads below off null.
        if (connection.getSource() == null || connection.getTarget() == null) {
            return false;
        }
        if (!IMPORT_METADATA_CLASS_KEY.equals(connection.getSource().getClassKey())
                || !WorkflowBaseTool.isIterateAction(connection.getTarget().getClassKey())) {
            return false;
        }
        // A connection that names no output channel is taken as the main output; any channel other
        // than the one keyed "output" is rejected.
        WorkflowHandler out = connection.getOutputReference();
        return out == null || OUTPUT_CHANNEL_CLASS_KEY.equals(out.getClassKey());
    }

    /** The Import Metadata element whose output goes into the Iterate, or null. */
    public static WorkflowElement getImportMetadataFeeding(WorkflowElement iterate, Collection<? extends WorkflowConnection> connections) {
        for (WorkflowConnection each : connections) {
            // The first match in the collection's order wins if several Import Metadata elements
            // feed the same Iterate.
            if (iterate.equals(each.getTarget()) && isImportMetadataToIterate(each)) {
                return each.getSource();
            }
        }
        return null;
    }
}
