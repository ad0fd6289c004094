/*
 * Builds a new in-memory metadata table from a tabular file by reading it through
 * TabularFileAsImportableTable, which loads the file and types each column. All rows are checked
 * for cell errors before anything is created, so a bad file yields an exception and no partial
 * table. The columns are then created in file order and the rows filled by pairing each new column
 * with its source column by position. A history entry then records the file path and the column
 * and row counts.
 */
package com.zalvevio.progene.base.metadata.importfromfile;

import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnConstraint;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRow;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.progene.base.metadata.importsource.ImportableTable.ImportableTableColumn;
import com.zalvevio.progene.base.metadata.importsource.ImportableTable.ImportableTableRow;
import com.zalvevio.progene.base.metadata.importsource.ImportableTableException;
import com.zalvevio.progene.base.metadata.importsource.TabularFileAsImportableTable;
import com.zalvevio.progene.base.metadata.importsource.TabularFileMetadataSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates a new metadata table from a CSV, TSV or Excel file: one column per file column (typed
 * as detected), one row per entry. With firstColumnIsKey the first column is the key column.
 */
public final class FileToTableImporter {

    public static final String HISTORY_DESCRIPTION = "Imported metadata from file";

    private FileToTableImporter() {
    }

    /**
     * The new table is not saved anywhere yet; it is named after the file.
     */
    public static MetadataTableObject createFromFile(File file, TabularFileMetadataSettings settings, ApplicationContext context)
            throws ImportableTableException {
        TabularFileAsImportableTable importable = new TabularFileAsImportableTable(file, settings);
        // triggerInit is called directly so that a read failure arrives as an
        // ImportableTableException; getColumns and getRows would otherwise wrap it in an
        // IllegalStateException.
        importable.triggerInit();
        List<? extends ImportableTableColumn> sourceColumns = importable.getColumns();
        List<? extends ImportableTableRow> sourceRows = importable.getRows();
        // This happens when the header row is empty and no entry row has any cell, since the width
        // is taken from the longest of all lines.
        if (sourceColumns.isEmpty()) {
            throw new ImportableTableException("The file " + file.getName() + " has no columns");
        }
        // Only the key column can carry an error here (an empty or repeated key when
        // firstColumnIsKey is set), and the first one found stops the import.
        for (int i = 0; i < sourceRows.size(); i++) {
            for (ImportableTableColumn column : sourceColumns) {
                String error = sourceRows.get(i).getErrorMessage(column);
                if (error != null) {
                    // Row 1 is the header, so entry i is on line i + 2.
                    throw new ImportableTableException("Line " + (i + 2) + ", column " + column.getName() + ": " + error);
                }
            }
        }

        MetadataBridge bridge = MetadataBridge.instance();
        MetadataTableObject table = bridge.createTableObject(importable.getName());
        List<MetadataColumn<?>> columns = new ArrayList<>(sourceColumns.size());
        for (int i = 0; i < sourceColumns.size(); i++) {
            ImportableTableColumn source = sourceColumns.get(i);
            // Only column 0 can become the key, and only when the settings ask for it; every other
            // column is unconstrained.
            MetadataColumnConstraint constraint = i == 0 && settings.isFirstColumnIsKey() ? MetadataColumnConstraint.KEY : MetadataColumnConstraint.NONE;
            columns.add(MetadataColumn.newConstrainedInstance(source.getId(), source.getName(), source.getDescription(), source.getColumnType(), constraint));
        }
        bridge.addColumns(table, columns);

        List<MetadataRow> rows = new ArrayList<>(sourceRows.size());
        for (ImportableTableRow sourceRow : sourceRows) {
            MetadataRow.Builder builder = MetadataRow.build();
            // columns and sourceColumns share indexes, so column i of the new table receives the
            // parsed value of source column i, or null for an empty cell.
            for (int i = 0; i < columns.size(); i++) {
                builder.put(columns.get(i), sourceRow.getValue(sourceColumns.get(i)));
            }
            rows.add(builder.done());
        }
        bridge.addRows(table, rows);

        HistoryEntry entry = new HistoryEntry(HISTORY_DESCRIPTION, context);
        entry.addParameterEntry("File", file.getAbsolutePath());
        entry.addParameterEntry("Columns", String.valueOf(columns.size()));
        entry.addParameterEntry("Rows", String.valueOf(rows.size()));
        table.addHistory(entry);
        return table;
    }
}
