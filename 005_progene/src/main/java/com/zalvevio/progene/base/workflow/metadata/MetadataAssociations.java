/*
 * Builds a metadata table whose columns are all text, with the first column marked as the key, and
 * associates workbench objects with its rows. The associate method adds one row per distinct key
 * value and reuses that row afterwards, so objects with the same key share it. The table and the
 * key-to-row map belong to this instance, so rows are shared only among calls on the same
 * instance. getValue works separately: it reads a value back from any table an object is
 * associated with.
 */
package com.zalvevio.progene.base.workflow.metadata;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataAssociation;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnConstraint;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnType;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRole;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRow;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The metadata a workflow gives its data elements: rows of a metadata table (all columns text, the
 * first the key) that the elements are associated with, in the role "Sample".
 */
public final class MetadataAssociations {

    private final MetadataTableObject table;
    /**
     * The columns keep the order of the given names. The first column is the key column, and
     * associate reads the key from it.
     */
    private final List<MetadataColumn<String>> columns = new ArrayList<>();
    /**
     * Maps a key value to the row already added for it, so a repeated key never adds a second row.
     */
    private final Map<String, MetadataRowReference> rowsByKey = new LinkedHashMap<>();

    public MetadataAssociations(String tableName, List<String> columnNames) {
        MetadataBridge bridge = MetadataBridge.instance();
        table = bridge.createTableObject(tableName);
        for (String each : columnNames) {
            // The column name is passed for all three name arguments. Only the first column gets
            // the KEY constraint, because the list is still empty when that column is built.
            columns.add(MetadataColumn.newConstrainedInstance(each, each, each, MetadataColumnType.STRING,
                    columns.isEmpty() ? MetadataColumnConstraint.KEY : MetadataColumnConstraint.NONE));
        }
        bridge.addColumns(table, columns);
    }

    public MetadataTableObject getTable() {
        return table;
    }

    /** Associates the elements with the row of these values (by column), adding the row when its key is new. */
    public void associate(Collection<? extends ClcObject> elements, Map<String, String> values) {
        MetadataBridge bridge = MetadataBridge.instance();
        // A missing key value gives a null key. LinkedHashMap accepts null as a key, so all calls
        // without a key share one row.
        String key = values.get(columns.get(0).name());
        MetadataRowReference row = rowsByKey.get(key);
        if (row == null) {
            MetadataRow.Builder builder = MetadataRow.build();
            for (MetadataColumn<String> each : columns) {
                // Null values are left out of the row instead of being stored. Values whose names
                // are not columns are ignored.
                if (values.get(each.name()) != null) {
                    builder.put(each, values.get(each.name()));
                }
            }
            // A single row is added, and its id is taken from the first entry of the returned
            // list.
            long id = bridge.addRows(table, List.of(builder.done())).get(0);
            row = MetadataRowReference.newInstance(bridge.tableReferenceFrom(table), id);
            rowsByKey.put(key, row);
        }
        for (ClcObject each : elements) {
            // Each object gets its own association to the shared row, in the role named "Sample".
            bridge.associate(each, MetadataAssociation.newInstance(row, MetadataRole.valueOf("Sample")));
        }
    }

    /** The element's value in the named column of a row it is associated with, or null. */
    public static String getValue(ClcObject element, String column) {
        MetadataBridge bridge = MetadataBridge.instance();
        for (MetadataAssociation each : bridge.associationsOf(element)) {
            // An association whose table cannot be resolved is skipped instead of causing a
            // failure.
            MetadataTableObject table = bridge.tableObjectFrom(each.tableReference(), null);
            if (table == null) {
                continue;
            }
            for (MetadataColumn<?> c : bridge.columnsOf(table)) {
                // Returns the first non-null value found in a column with the requested name. If
                // several associated tables match, the earliest association wins.
                String value = bridge.row(table, each.rowReference().rowId()).stringAt(c);
                if (c.name().equals(column) && value != null) {
                    return value;
                }
            }
        }
        return null;
    }
}
