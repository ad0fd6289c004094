/*
 * Finds Import Metadata elements that feed Iterate elements, and registers Import Metadata's
 * output channel with the control workflow validation registry as an acceptable upstream of
 * Iterate. Both lookup overloads end in the same scan, which visits connections in order and wraps
 * each matching connection's source element in a new definition.
 */
package com.zalvevio.progene.workflow.metadata.importer;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.control.validate.ControlWorkflowValidationRegistry;
import com.zalvevio.api.clc.base.workflow.control.validate.ValidIteratableAlgoDefinition;
import com.zalvevio.progene.base.workflow.metadata.importer.ImportMetadataIterateCommons;

import java.util.ArrayList;
import java.util.Collection;

public class ImportMetadataDefinitions {


    /**
     * Matches algos with class key workflow_import_metadata, the key of ImportMetadataAlgoAction,
     * and accepts only their output channel.
     */
    private final static ValidIteratableAlgoDefinition VALID_UPSTREAM = ValidIteratableAlgoDefinition.begin()
            .algoClassKey("workflow_import_metadata")
            .onlyChannelClassKey("output")
            .finish();

    /**
     * Registers the output channel of Import Metadata as a valid upstream of Iterate.
     */
    public static void registerImportMetadataVsIterate() {
        ControlWorkflowValidationRegistry.registerIteratableAlgo(VALID_UPSTREAM);
    }


    public static Collection<ImportMetadataDefinition> getImportMetadataDefinitions(Workflow workflow) {
        Collection<? extends WorkflowConnection> connections = workflow.getWorkflowConnections();
        return getImportMetadataDefinitions(connections);
    }

    public static Collection<ImportMetadataDefinition> getImportMetadataDefinitions(Collection<? extends WorkflowConnection> connections) {
        Collection<ImportMetadataDefinition> result = new ArrayList<ImportMetadataDefinition>();
        for (WorkflowConnection connection : connections) {
            if (ImportMetadataIterateCommons.isImportMetadataToIterate(connection)) {
                // There is no de-duplication: an element with two qualifying connections yields
                // two definitions, which the step provider in ImportMetadataUpstreamContributor
                // rejects because it needs exactly one.
                WorkflowElement source = connection.getSource();
                result.add(new ImportMetadataDefinition(source));
            }
        }
        return result;
    }
}
