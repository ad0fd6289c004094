// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.metadata.importer;

import java.util.Collections;
import java.util.List;

// Metadata read for import: a table whose columns describe the data objects.
public abstract class ImportableMetadata {
    public abstract List<String> getColumnNames();

    /** The values of each row, in column order; none unless the source gives them. */
    public List<List<String>> getRows() {
        return Collections.emptyList();
    }
}
