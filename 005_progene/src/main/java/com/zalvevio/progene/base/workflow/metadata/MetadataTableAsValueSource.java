/*
 * Exposes a workbench metadata table as a metadata source. Its rows are read on the first lookup
 * and kept for all later calls. The table object itself serves as the origin when sources are
 * compared.
 */
package com.zalvevio.progene.base.workflow.metadata;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRow;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Metadata from a metadata table object of the workbench; its key column names the objects.
 */
public final class MetadataTableAsValueSource implements MetadataValueSource {

    private final MetadataTableObject table;
    /**
     * Null until rows() fills it. The field is only touched inside the synchronized rows(), so
     * concurrent first calls read the table once.
     */
    private KeyedRows rows;

    private MetadataTableAsValueSource(MetadataTableObject table) {
        this.table = table;
    }

    public static MetadataTableAsValueSource fromTableObject(WorkbenchManager manager, MetadataTableObject table) {
        return new MetadataTableAsValueSource(table);
    }

    public MetadataTableObject getMetadataTableObject() {
        return table;
    }

    @Override
    public Object getOrigin() {
        return table;
    }

    @Override
    public List<String> getColumnNames() {
        return rows().getColumns();
    }

    @Override
    public String getMetadataValue(WorkflowInputObject inputObject, String column) throws MetadataValueException {
        return rows().get(inputObject, column);
    }

    /** Read once from the table. */
    private synchronized KeyedRows rows() {
        if (rows == null) {
            MetadataBridge bridge = MetadataBridge.instance();
            List<MetadataColumn<?>> columns = bridge.columnsOf(table);
            MetadataColumn<?> keyColumn = bridge.keyColumnOf(table);
            List<String> names = new ArrayList<>();
            for (MetadataColumn<?> each : columns) {
                names.add(each.name());
            }
            KeyedRows read = new KeyedRows(names);
            // Rows are visited through the table's key map, whose values are row ids.
            for (Map.Entry<Object, Long> each : bridge.keyMapOf(table).entrySet()) {
                MetadataRow row = bridge.row(table, each.getValue());
                Map<String, String> values = new LinkedHashMap<>();
                for (MetadataColumn<?> column : columns) {
                    // Every cell is stored as text through stringAt, in the table's column order.
                    values.put(column.name(), row.stringAt(column));
                }
                // The row is keyed by its key-column text. When the table has no key column, or
                // that cell is null, the key map's own key is converted to text instead.
                String key = keyColumn == null ? String.valueOf(each.getKey()) : row.stringAt(keyColumn);
                read.put(key == null ? String.valueOf(each.getKey()) : key, values);
            }
            rows = read;
        }
        return rows;
    }
}
