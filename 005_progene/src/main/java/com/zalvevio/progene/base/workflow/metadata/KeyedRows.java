/*
 * Holds metadata rows under a key the caller chooses and looks up one cell for an input object by
 * the object's name. Rows keep their insertion order. A repeated key replaces the earlier row's
 * values but keeps that row's position.
 */
package com.zalvevio.progene.base.workflow.metadata;

import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of a metadata table by key, with the matching rule of {@link MetadataValueSource}.
 */
final class KeyedRows {

    private final List<String> columns;
    private final Map<String, Map<String, String>> rows = new LinkedHashMap<>();

    KeyedRows(List<String> columns) {
        this.columns = new ArrayList<>(columns);
    }

    void put(String key, Map<String, String> row) {
        rows.put(key, row);
    }

    List<String> getColumns() {
        return columns;
    }

    /** The values of each row, in column order. */
    List<List<String>> getRows() {
        List<List<String>> values = new ArrayList<>();
        // Each row's values come out in the row map's own order. This matches the column order
        // only because both sources fill the map in column order.
        for (Map<String, String> row : rows.values()) {
            values.add(new ArrayList<>(row.values()));
        }
        return values;
    }

    String get(WorkflowInputObject inputObject, String column) throws MetadataValueException {
        // An unknown column fails even when the object's row exists. A known column that is absent
        // from the row map returns null.
        if (!columns.contains(column)) {
            throw new MetadataValueException("No metadata column named '" + column + "'");
        }
        String name = inputObject.getName();
        Map<String, String> row = rows.get(name);
        if (row == null) {
            // This is the prefix fallback: with keys "S1" and "S1_a", the name "S1_a_R1" picks
            // "S1_a", the longest match. Empty keys are skipped because every name starts with the
            // empty string.
            String best = null;
            for (String key : rows.keySet()) {
                if (!key.isEmpty() && name.startsWith(key) && (best == null || key.length() > best.length())) {
                    best = key;
                }
            }
            row = best == null ? null : rows.get(best);
        }
        if (row == null) {
            throw new MetadataValueException("No metadata found for '" + name + "'");
        }
        return row.get(column);
    }
}
