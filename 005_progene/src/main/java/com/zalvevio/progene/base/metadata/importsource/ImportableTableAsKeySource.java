/*
 * Turns the first column of an importable table into the list of keys for auto-association, with
 * one entry per row in row order.
 */
package com.zalvevio.progene.base.metadata.importsource;

import com.zalvevio.base.algo.metadata.AutoAssociateMatchingDeterminer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The first column of an importable table (its key column) as the keys to match data element
 * names against.
 */
public class ImportableTableAsKeySource implements AutoAssociateMatchingDeterminer.KeySource {

    private final ImportableTable importableTable;

    public ImportableTableAsKeySource(ImportableTable importableTable) {
        this.importableTable = importableTable;
    }

    @Override
    public List<String> getKeys() {
        List<? extends ImportableTable.ImportableTableColumn> columns = importableTable.getColumns();
        // A table without columns has no key column, so it offers no keys.
        if (columns.isEmpty()) {
            return Collections.emptyList();
        }
        ImportableTable.ImportableTableColumn keyColumn = columns.get(0);
        List<String> keys = new ArrayList<>();
        for (ImportableTable.ImportableTableRow row : importableTable.getRows()) {
            String key = row.getDisplayValue(keyColumn);
            // Blank keys become null rather than being dropped, which keeps each key at the index
            // of its row; the display text is used, so "01" stays "01" even in a number column.
            keys.add(key == null || key.isBlank() ? null : key);
        }
        return keys;
    }
}
