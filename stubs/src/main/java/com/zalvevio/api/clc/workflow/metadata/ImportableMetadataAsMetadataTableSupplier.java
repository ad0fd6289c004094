// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.metadata;

import com.zalvevio.api.clc.base.workflow.metadata.importer.ImportableMetadata;
import com.zalvevio.api.clc.base.workflow.metadata.importer.ImportableMetadataException;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnType;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRow;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataTable;

import java.util.ArrayList;
import java.util.List;

/** Makes a metadata table (all columns text) of metadata read for import. */
public abstract class ImportableMetadataAsMetadataTableSupplier implements MetadataTableSupplier {
    protected abstract ImportableMetadata getImportableMetadata() throws ImportableMetadataException;

    @Override
    public MetadataTable getMetadataTable() throws MetadataTableSupplierUserException {
        ImportableMetadata metadata;
        try {
            metadata = getImportableMetadata();
        } catch (ImportableMetadataException e) {
            throw new MetadataTableSupplierUserException(e.getMessage(), e);
        }
        if (metadata == null) {
            throw new MetadataTableSupplierUserException("No metadata has been chosen");
        }
        List<MetadataColumn<String>> columns = new ArrayList<>();
        for (String name : metadata.getColumnNames()) {
            columns.add(MetadataColumn.newInstance("id-" + columns.size(), name, null, MetadataColumnType.STRING));
        }
        MetadataTable.Builder table = MetadataTable.build("Metadata table", columns);
        for (List<String> values : metadata.getRows()) {
            MetadataRow.Builder row = MetadataRow.build();
            for (int i = 0; i < Math.min(values.size(), columns.size()); i++) {
                if (values.get(i) != null) {
                    row.put(columns.get(i), values.get(i));
                }
            }
            table.add(row.done());
        }
        return table.done();
    }
}
