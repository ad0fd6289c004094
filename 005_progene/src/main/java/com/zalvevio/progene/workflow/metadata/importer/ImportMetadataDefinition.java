/*
 * Immutable holder for a workflow element that acts as an Import Metadata source feeding an
 * Iterate element, as built by ImportMetadataDefinitions.
 */
package com.zalvevio.progene.workflow.metadata.importer;

import com.zalvevio.api.base.workflow.WorkflowElement;

public class ImportMetadataDefinition {
    private final WorkflowElement importMetadataElement;



    public ImportMetadataDefinition(WorkflowElement importMetadataElement) {
        this.importMetadataElement = importMetadataElement;
    }

    public WorkflowElement getImportMetadataElement() {
        return importMetadataElement;
    }
}
