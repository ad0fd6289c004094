// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.base.workflow;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;

/** Saves the result metadata table a workflow run made; told when the builder finishes. */
public abstract class WorkbenchResultMetadataBuilderCallbackBase {
    private MetadataTableObject table;

    protected abstract void doSaveNewMetadataTable(MetadataTableObject metadataTableObject) throws Exception;

    /** Keeps the table to save when the builder finishes. */
    public void setMetadataTable(MetadataTableObject table) {
        this.table = table;
    }

    /** Saves the table, when one was made. */
    public void finished() {
        if (table == null) {
            return;
        }
        try {
            doSaveNewMetadataTable(table);
        } catch (Exception e) {
            throw new IllegalStateException("Could not save the result metadata table: " + e.getMessage(), e);
        }
    }
}
