/*
 * Imports the columns and rows of an ImportableTable into a metadata target table, in one of four
 * modes: add columns only, append rows, update rows matched on the target's key column, or update
 * and append together. runImport picks the mode from its three flags and opens an undo-and-event
 * block on the target. Inside it, doRunImport filters the source columns through the predicate and
 * indexes source and target columns by name. It then validates column compatibility and key
 * uniqueness before making any change, adds the missing columns, and adds or updates rows through
 * the resulting source-to-target column map. The row step returns counts, and also pairs of source
 * and target row references when the source is itself a metadata table object. A history entry is
 * written only when a column or row was added or an existing row changed.
 */
package com.zalvevio.progene.metadata.importtotable;

import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.util.BooleanFormatTools;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnConstraint;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnType;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRow;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataTableReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableModel;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.datatypes.bioinformatics.metadata.bridge.MetadataTableObjectImpl;
import com.zalvevio.progene.base.metadata.importsource.ImportableTable;
import com.zalvevio.progene.base.metadata.importsource.ImportableTable.ImportableTableColumn;
import com.zalvevio.progene.base.metadata.importsource.ImportableTable.ImportableTableRow;
import com.zalvevio.progene.base.metadata.importsource.MetadataTableObjectAsImportableTable;
import com.zalvevio.progene.base.metadata.importsource.TabularFileAsImportableTable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;

/**
 * All members are static and share no state; the nested outcome classes carry results from the
 * column step to the row step and back to runImport.
 */
public class TableToTableImporter {

    /** Target table has no key column. */
    public static final String ERROR_MESSAGE_SUBSTRING_MATCH_WHEN_TARGET_HAS_NO_KEY = "when there is no key column";
    /** Key column not included in source table. */
    public static final String ERROR_MESSAGE_SUBSTRING_MATCH_KEY_NOT_INCLUDED = "which defines the key in the target";

    /**
     * Description given to every HistoryEntry built by createHistoryEntry.
     */
    public static final String HISTORY_DESCRIPTION = "Importing metadata";

    /**
     * Maps the flags to a mode, e.g. updateExistingRows=true with addRows=false gives
     * MATCH_BY_KEY, and both false gives ONLY_COLUMNS, which still adds missing columns; the
     * predicate decides which source columns take part, and validation errors are thrown before
     * the target is changed.
     */
    public static TableToTableImportResult runImport(ImportableTable importableTable, MetadataTableObject targetTable, boolean updateExistingRows, boolean overwriteExistingCells, boolean addRows, Predicate<ImportableTableColumn> importableTableColumnPredicate, ApplicationContext context) throws TableToTableImporterUserException, TableToTableImporterException {
        ImportToTableMode mode;
        if (updateExistingRows && addRows)
            mode = ImportToTableMode.MATCH_BY_KEY_OR_ADD_ROW;
        else if (updateExistingRows)
            mode = ImportToTableMode.MATCH_BY_KEY;
        else if (addRows)
            mode = ImportToTableMode.ADD_ROWS;
        else
            mode = ImportToTableMode.ONLY_COLUMNS;

        // All column and row changes happen inside this one block, and the finally clause closes
        // it even when validation or an import step throws.
        targetTable.startUndoAndEventBlock("importing table");
        try {
            Outcomes outcomes = doRunImport(importableTable, targetTable, mode, overwriteExistingCells, importableTableColumnPredicate, context);

            AddOrMatchColumnsOutcome columnsOutcome = outcomes.getColumnsOutcome();
            AddOrUpdateRowsOutcome rowsOutcome = outcomes.getRowsOutcome();
            // Matching existing columns and rewriting no row counts as no change, so no history
            // entry is recorded in that case.
            if (columnsOutcome.isAnyChanges() || rowsOutcome.isAnyChanges()) {
                // The filtered column list is rebuilt here because doRunImport keeps its own copy
                // local; createHistoryEntry compares it with all source columns to report a
                // restriction.
                List<? extends ImportableTableColumn> sourceColumns = getSourceColumns(importableTable, importableTableColumnPredicate);
                HistoryEntry historyEntry = createHistoryEntry(importableTable, updateExistingRows, overwriteExistingCells, addRows, sourceColumns, context);
                targetTable.addHistory(historyEntry);
            }

            // The reference list is empty unless the source is a
            // MetadataTableObjectAsImportableTable; the counts come from the column and row steps.
            return new TableToTableImportResult(rowsOutcome.getSourceAndTargetRowReferences(), columnsOutcome.getColumnAdditionCount(), rowsOutcome.getRowAdditionCount(), rowsOutcome.getRowUpdateCount());
        } finally {
            targetTable.endUndoAndEventBlock();
        }
    }

    /**
     * Order matters: both validations run before addOrMatchColumns, so a rejected import throws
     * before any column or row is added to the target.
     */
    private static Outcomes doRunImport(ImportableTable importableTable, MetadataTableObject targetTable, ImportToTableMode mode, boolean overwriteExistingCells, Predicate<ImportableTableColumn> importableTableColumnPredicate, ApplicationContext context) throws TableToTableImporterUserException, TableToTableImporterException {
        List<? extends ImportableTableColumn> sourceColumns = getSourceColumns(importableTable, importableTableColumnPredicate);

        Map<String, ImportableTableColumn> nameToSourceColumn = getNameToSourceColumn(sourceColumns);
        MetadataBridge bridge = MetadataBridge.instance();
        // This list is fetched before any column is added and is passed on as the original target
        // columns, which matchRows uses to tell pre-existing cells from cells in newly added
        // columns.
        List<MetadataColumn<?>> targetColumns = bridge.columnsOf(targetTable);
        Map<String, MetadataColumn<?>> nameToTargetColumn = getNameToTargetColumn(targetColumns);

        validateColumns(nameToSourceColumn, nameToTargetColumn, importableTable, mode);
        validateRows(importableTable, nameToSourceColumn, nameToTargetColumn, mode);

        AddOrMatchColumnsOutcome columnsOutcome = addOrMatchColumns(targetTable, nameToSourceColumn, nameToTargetColumn);
        Map<ImportableTableColumn, MetadataColumn<?>> sourceToTargetColumn = columnsOutcome.getSourceToTargetColumn();
        AddOrUpdateRowsOutcome rowsOutcome = addOrUpdateRows(importableTable, targetTable, targetColumns,  overwriteExistingCells, mode, sourceToTargetColumn);
        return new Outcomes(columnsOutcome, rowsOutcome);
    }

    /**
     * Keeps the source column order and returns only columns the predicate accepts; an empty
     * result imports nothing, and in the key modes validateColumns then throws because the key
     * column is missing.
     */
    private static List<? extends ImportableTableColumn> getSourceColumns(ImportableTable importableTable, Predicate<ImportableTableColumn> importableTableColumnPredicate) {
        List<? extends ImportableTableColumn> allSourceColumns = importableTable.getColumns();

        List<ImportableTableColumn> result = new ArrayList<>();
        for (ImportableTableColumn sourceColumn : allSourceColumns) {
            if (importableTableColumnPredicate.test(sourceColumn))
                result.add(sourceColumn);
        }
        return result;
    }
    
    /**
     * First checks each source column whose name also exists in the target for compatibility,
     * throwing on the first message, then applies the key rules of the mode.
     */
    private static void validateColumns(Map<String, ImportableTableColumn> nameToSourceColumn, Map<String, MetadataColumn<?>> nameToTargetColumn, ImportableTable importableTable, ImportToTableMode mode) throws TableToTableImporterException {
        for (Map.Entry<String, ImportableTableColumn> entry : nameToSourceColumn.entrySet()) {
            String columnName = entry.getKey();
            ImportableTableColumn sourceColumn = entry.getValue();
            MetadataColumn<?> targetColumn = nameToTargetColumn.get(columnName);
            if (targetColumn!= null) {
                String validateMessage = TableToTableImporterValidator.validateColumnsCompatible(sourceColumn, targetColumn, importableTable);
                if (validateMessage != null)
                    throw new TableToTableImporterException(validateMessage);
            }
        }

        // Only the first column with the KEY constraint is considered; null means the target has
        // no key.
        String keyColumnName = getKeyColumnName(nameToTargetColumn.values());
        switch (mode) {
            case ONLY_COLUMNS:
                break;
            // A key is optional here, but when the target has one the source must supply it,
            // because addRows skips source rows whose key already exists in the target.
            case ADD_ROWS:
                if (keyColumnName != null && !nameToSourceColumn.containsKey(keyColumnName))
                    throw new TableToTableImporterException("Source table does not have column " + keyColumnName + " " + ERROR_MESSAGE_SUBSTRING_MATCH_KEY_NOT_INCLUDED);
                break;
            // Matching needs both a key in the target and a same-named source column to read key
            // values from.
            case MATCH_BY_KEY_OR_ADD_ROW:
            case MATCH_BY_KEY:
                if (keyColumnName == null)
                    throw new TableToTableImporterException("Cannot use mode " + mode + " " + ERROR_MESSAGE_SUBSTRING_MATCH_WHEN_TARGET_HAS_NO_KEY);
                if (!nameToSourceColumn.containsKey(keyColumnName))
                    throw new TableToTableImporterException("Source table does not have column " + keyColumnName + " " + ERROR_MESSAGE_SUBSTRING_MATCH_KEY_NOT_INCLUDED);
                break;
        }
    }

    /**
     * Returns the name of the first KEY column in iteration order, or null when no column carries
     * that constraint.
     */
    private static String getKeyColumnName(Collection<? extends MetadataColumn<?>> columns) {
        for (MetadataColumn<?> column : columns) {
            if (column.constraint() == MetadataColumnConstraint.KEY) {
                return column.name();
            }
        }
        return null;
    }

    /**
     * ONLY_COLUMNS checks nothing; in the match modes keyColumnName is never null here, because
     * validateColumns already threw when the target had no key.
     */
    private static void validateRows(ImportableTable importableTable, Map<String, ImportableTableColumn> nameToSourceColumn, Map<String, MetadataColumn<?>> nameToTargetColumn, ImportToTableMode mode) throws TableToTableImporterUserException {
        switch (mode) {
            case ADD_ROWS: {
                String keyColumnName = getKeyColumnName(nameToTargetColumn.values());
                if (keyColumnName != null)
                    checkColumnUnique(importableTable, nameToSourceColumn, keyColumnName);
                break;
            }
            case MATCH_BY_KEY_OR_ADD_ROW:
            case MATCH_BY_KEY: {
                String keyColumnName = getKeyColumnName(nameToTargetColumn.values());
                checkColumnUnique(importableTable, nameToSourceColumn, keyColumnName);
                break;
            }
        }
    }

    private static void checkColumnUnique(ImportableTable importableTable, Map<String, ImportableTableColumn> nameToSourceColumn, String keyColumnName) throws TableToTableImporterUserException {
        // Checks that the source column matching the target key has unique values
        ImportableTableColumn keyColumn = nameToSourceColumn.get(keyColumnName);
        // The lookup above cannot return null, since validateColumns required the key name among
        // the source columns; a non-null message means duplicate keys and is raised as a user
        // error, unlike the structural errors of validateColumns.
        String msg = TableToTableImporterValidator.validateKeyColumnUnique(keyColumn, importableTable);
        if (msg != null)
            throw new TableToTableImporterUserException(msg);
    }
    
    /**
     * Pairs source and target columns by name, and adds unmatched source columns one at a time, so
     * each new column's id is known before the next id is chosen.
     */
    private static AddOrMatchColumnsOutcome addOrMatchColumns(MetadataTableObject targetTable, Map<String, ImportableTableColumn> nameToSourceColumn, Map<String, MetadataColumn<?>> nameToTargetColumn) {
        Map<ImportableTableColumn, MetadataColumn<?>> sourceToTargetColumn = new HashMap<>();

        // Ids are tracked apart from names, because a source column's id can clash with a target
        // column that has a different name.
        Set<String> targetColumnIds = new HashSet<>();
        for (MetadataColumn<?> targetColumn : nameToTargetColumn.values())
            targetColumnIds.add(targetColumn.id());

        int columnAdditionCount = 0;
        for (Map.Entry<String, ImportableTableColumn> entry : nameToSourceColumn.entrySet()) {
            String columnName = entry.getKey();
            ImportableTableColumn sourceColumn = entry.getValue();
            MetadataColumn<?> targetColumn = nameToTargetColumn.get(columnName);
            if (targetColumn == null) {
                MetadataBridge bridge = MetadataBridge.instance();
                String newColumnId;
                if (targetColumnIds.contains(sourceColumn.getId())) {
                    // The source id is already taken; use the first free generated column id
                    int tryId = 0;
                    // Example: if getColumnId(0) and getColumnId(1) are taken, tryId stops at 2
                    // and the new column gets getColumnId(2).
                    while (targetColumnIds.contains(MetadataTableObjectImpl.getColumnId(tryId))) {
                        tryId++;
                    }
                    newColumnId = MetadataTableObjectImpl.getColumnId(tryId);
                } else {
                    //use the same id as in source.
                    newColumnId = sourceColumn.getId();
                }
                // The new column copies id, name, description and type from the source column.
                MetadataColumn<?> sourceColumnToAdd = MetadataColumn.newInstance(newColumnId, sourceColumn.getName(), sourceColumn.getDescription(), sourceColumn.getColumnType());
                bridge.addColumns(targetTable, Collections.singletonList(sourceColumnToAdd));
                List<MetadataColumn<?>> targetColumns = bridge.columnsOf(targetTable);
                // Reads back the last column, relying on addColumns appending it, so the mapping
                // holds the table's own column object rather than sourceColumnToAdd.
                MetadataColumn<?> addedTargetColumn = targetColumns.get(targetColumns.size()-1);
                // Recording the id keeps a later unmatched column in this same loop from picking
                // the same generated id.
                targetColumnIds.add(addedTargetColumn.id());
                sourceToTargetColumn.put(sourceColumn, addedTargetColumn);
                columnAdditionCount++;
            } else {
                sourceToTargetColumn.put(sourceColumn, targetColumn);
            }
        }

        return new AddOrMatchColumnsOutcome(sourceToTargetColumn, columnAdditionCount);
    }

    /**
     * Dispatches on mode; only the match modes need originalTargetColumns and
     * overwriteExistingCells, and ADD_ROWS never touches existing rows.
     */
    private static AddOrUpdateRowsOutcome addOrUpdateRows(ImportableTable importableTable, MetadataTableObject targetTable, Collection<MetadataColumn<?>> originalTargetColumns, boolean overwriteExistingCells, ImportToTableMode mode, Map<ImportableTableColumn, MetadataColumn<?>> sourceToTargetColumn) {

        switch (mode) {
            case ONLY_COLUMNS:
                return AddOrUpdateRowsOutcome.NONE;
            case ADD_ROWS:
                return addRows(importableTable, targetTable, sourceToTargetColumn);
            case MATCH_BY_KEY_OR_ADD_ROW:
            case MATCH_BY_KEY:
                // The two match modes differ only in whether unmatched source rows are appended.
                boolean addOnNoMatch = ImportToTableMode.MATCH_BY_KEY_OR_ADD_ROW == mode;
                return matchRows(importableTable, targetTable, sourceToTargetColumn, originalTargetColumns, overwriteExistingCells, addOnNoMatch);
            default:
                throw new IllegalArgumentException("Unexpected mode " + mode);
        }
    }

    /**
     * Collects the target's key values, skips source rows whose key is already present, builds
     * rows for the rest, adds them in one batch and then pairs source and target references.
     */
    private static AddOrUpdateRowsOutcome addRows(ImportableTable importableTable, MetadataTableObject targetTable, Map<ImportableTableColumn, MetadataColumn<?>> sourceToTargetColumn) {
        Pair<MetadataColumn<?>, ImportableTableColumn> targetKeyColumnAndSource = getTargetKeyColumnAndSource(sourceToTargetColumn);
        final Set<Object> targetKeyValues;
        // Null means no mapped target column has the KEY constraint, and then every source row is
        // appended.
        if (targetKeyColumnAndSource != null) {
            targetKeyValues = new HashSet<>();
            MetadataColumn<?> targetKeyColumn = targetKeyColumnAndSource.left();

            MetadataBridge bridge = MetadataBridge.instance();
            MetadataTableModel targetTableModel = bridge.asTableModel(targetTable);

            int targetRowCount = targetTableModel.getRowCount();
            for (int targetRowIndex = 0; targetRowIndex < targetRowCount; targetRowIndex++) {
                long targetRowId = targetTableModel.toRowId(targetRowIndex);
                MetadataRow targetRow = bridge.row(targetTable, targetRowId);
                // Key values are read from every current target row before any row is added.
                Object keyValue = targetRow.valueAt(targetKeyColumn);
                targetKeyValues.add(keyValue);
            }
        } else {
            targetKeyValues = Collections.emptySet();
        }

        List<? extends ImportableTableRow> sourceRows = importableTable.getRows();
        List<RowToAdd> rowsToAdd = new ArrayList<>(sourceRows.size()); // at most one row per source row

        for (int sourceRowIndex = 0; sourceRowIndex < sourceRows.size(); sourceRowIndex ++) {
            ImportableTableRow sourceRow = sourceRows.get(sourceRowIndex);

            if (targetKeyColumnAndSource != null) {
                ImportableTableColumn sourceKeyColumn = targetKeyColumnAndSource.right();
                Object sourceKey = sourceRow.getValue(sourceKeyColumn);
                // Rows with a key already in the target are skipped rather than updated, and they
                // get no entry in the returned references.
                if (targetKeyValues.contains(sourceKey))
                    continue;
            }

            MetadataRow.Builder rowBuilder = MetadataRow.build();
            // Only columns in the source-to-target map receive a value in the new row.
            for (Map.Entry<ImportableTableColumn, MetadataColumn<?>> entry : sourceToTargetColumn.entrySet()) {
                ImportableTableColumn sourceColumn = entry.getKey();
                MetadataColumn<?> targetColumn = entry.getValue();
                Object value = sourceRow.getValue(sourceColumn);
                rowBuilder.put(targetColumn, value);
            }
            MetadataRow targetRow = rowBuilder.done();
            // The source index is kept so the source row reference can be found after the batch
            // add.
            rowsToAdd.add(new RowToAdd(sourceRowIndex, targetRow));

        }

        MetadataBridge bridge = MetadataBridge.instance();
        List<MetadataRow> targetRowsToAdd = new ArrayList<>();
        for (RowToAdd rowToAdd : rowsToAdd)
            targetRowsToAdd.add(rowToAdd.getNewTargetRow());
        // All new rows go in with a single addRows call; the list is empty when every source row
        // was skipped.
        bridge.addRows(targetTable, targetRowsToAdd);

        List<Pair<MetadataRowReference, MetadataRowReference>> sourceAndTargetRowReferences;
        // Only this kind of source exposes row references, so other sources return an empty
        // reference list.
        if (importableTable instanceof MetadataTableObjectAsImportableTable) {
            sourceAndTargetRowReferences = new ArrayList<>();
            MetadataTableObjectAsImportableTable objectImportable = (MetadataTableObjectAsImportableTable) importableTable;
            MetadataTableReference targetTableReference = bridge.tableReferenceFrom(targetTable);
            List<? extends MetadataTableObjectAsImportableTable.MetadataTableObjectImportableRow> objectRows = objectImportable.getRows();

            MetadataTableModel targetTableModel = bridge.asTableModel(targetTable);
            // The count is read after the add, so it already includes the new rows.
            int targetRowCount = targetTableModel.getRowCount();

            for (int rowToAddIndex = 0; rowToAddIndex < rowsToAdd.size(); rowToAddIndex ++) {
                RowToAdd rowToAdd = rowsToAdd.get(rowToAddIndex);
                int sourceRowIndex = rowToAdd.getSourceRowIndex();
                MetadataTableObjectAsImportableTable.MetadataTableObjectImportableRow sourceRow = objectRows.get(sourceRowIndex);
                MetadataRowReference sourceRowReference = sourceRow.getRowReference();

                // The inserted rows occur at the end, in the same order as they occur in the source table
                int targetRowIndex = targetRowCount - rowsToAdd.size() + rowToAddIndex;
                // Example: 7 rows before and 3 added give a count of 10, so the new rows sit at
                // indexes 10-3+0=7, 8 and 9.
                long targetRowId = targetTableModel.toRowId(targetRowIndex);
                MetadataRowReference targetRowReference = MetadataRowReference.newInstance(targetTableReference, targetRowId);
                sourceAndTargetRowReferences.add(Pair.of(sourceRowReference, targetRowReference));
            }

        } else {
            sourceAndTargetRowReferences = Collections.emptyList();
        }
        // The update count is zero because this mode never rewrites existing rows.
        return new AddOrUpdateRowsOutcome(sourceAndTargetRowReferences, rowsToAdd.size(), 0);
    }

    /**
     * Indexes target rows by key value, then for each source row with a non-blank key either
     * rewrites the matched row, queues a new row when addOnNoMatch is set, or skips it; queued
     * rows are added in one batch at the end.
     */
    private static AddOrUpdateRowsOutcome matchRows(ImportableTable importableTable, MetadataTableObject targetTable, Map<ImportableTableColumn, MetadataColumn<?>> sourceToTargetColumn, Collection<MetadataColumn<?>> originalTargetColumns, boolean overwriteExistingCells, boolean addOnNoMatch) {
        Pair<MetadataColumn<?>, ImportableTableColumn> targetKeyColumnAndSource = getTargetKeyColumnAndSource(sourceToTargetColumn);
        // Not reached after validateColumns in the match modes, which require the key name among
        // the mapped source columns.
        if (targetKeyColumnAndSource == null)
            throw new IllegalStateException("No key column in target table");

        // We have a key column on the target side, and a matching column in the source.
        // Build a map from target key values to row ids in the target table.
        MetadataColumn<?> targetKeyColumn = targetKeyColumnAndSource.left();
        ImportableTableColumn sourceMatchingKeyColumn = targetKeyColumnAndSource.right();
        // The map actually holds row ids; when two target rows share a key value, the later one
        // overwrites the earlier, so matches go to the last such row.
        Map<Object, Long/*target row*/> keyValueToTargetRowIndex = new HashMap<>();
        MetadataBridge bridge = MetadataBridge.instance();
        MetadataTableModel targetTableModel = bridge.asTableModel(targetTable);
        // Taken before any row is added; the added rows are located from this count after the
        // loop.
        int targetRowCount = targetTableModel.getRowCount();
        for (int targetRowIndex = 0; targetRowIndex < targetRowCount; targetRowIndex++) {
            long targetRowId = targetTableModel.toRowId(targetRowIndex);
            MetadataRow targetRow = bridge.row(targetTable, targetRowId);
            Object keyValue = targetRow.valueAt(targetKeyColumn);
            keyValueToTargetRowIndex.put(keyValue, targetRowId);
        }

        int rowUpdateCount = 0;
        List<? extends ImportableTableRow> sourceRows = importableTable.getRows();
        List<Pair<ImportableTableRow, MetadataRow>> sourceRowAndRowToAdd = new ArrayList<>();
        Collection<Pair<ImportableTableRow, MetadataRowReference>> sourceRowAndMatchedRowReference = new ArrayList<>();

        List<MetadataColumn<?>> targetColumns = bridge.columnsOf(targetTable);
        // Target columns fed from the source; all other target columns keep their current values
        // in a rewritten row.
        Set<MetadataColumn<?>> targetsAlsoInSource = new HashSet<>(sourceToTargetColumn.values());
        MetadataTableReference  targetTableReference = bridge.tableReferenceFrom(targetTable);

        MetadataColumnType<?> targetKeyColumnType = targetKeyColumn.type();
        for (ImportableTableRow sourceRow : sourceRows) {
            Object keyValueInSourceType = sourceRow.getValue(sourceMatchingKeyColumn);
            // A source row with a null or whitespace-only key is neither matched nor added.
            if (isBlank(keyValueInSourceType))
                continue;
            
            // The key is converted to the target column's type so the lookup compares values of
            // the same type as the stored keys; the raw cast lets coerce accept a plain Object.
            Object keyValueInTargetType = ((MetadataColumnType) targetKeyColumnType).coerce(keyValueInSourceType);

            Long targetRowId = keyValueToTargetRowIndex.get(keyValueInTargetType);
            if (targetRowId == null) {
                // Unmatched rows are only collected here and added after the loop, so that
                // existing rows keep their indexes while matching continues.
                if (addOnNoMatch) {
                    MetadataRow.Builder rowBuilder = MetadataRow.build();
                    for (Map.Entry<ImportableTableColumn, MetadataColumn<?>> entry : sourceToTargetColumn.entrySet()) {
                        ImportableTableColumn sourceColumn = entry.getKey();
                        MetadataColumn<?> targetColumn = entry.getValue();
                        Object value = sourceRow.getValue(sourceColumn);
                        rowBuilder.put(targetColumn, value);
                    }
                    MetadataRow newTargetRow = rowBuilder.done();
                    sourceRowAndRowToAdd.add(Pair.of(sourceRow, newTargetRow));
                }
            } else {
                // We have a match.
                MetadataRow existingTargetRow = bridge.row(targetTable, targetRowId);
                MetadataRowReference targetRowReference = MetadataRowReference.newInstance(targetTableReference, targetRowId);
                // The match is recorded for the reference list even when no cell ends up changing.
                sourceRowAndMatchedRowReference.add(Pair.of(sourceRow, targetRowReference));
                MetadataRow.Builder rowBuilder = MetadataRow.build();
                boolean anyChanges = false;


                // Copy unchanged to the new row
                for (MetadataColumn<?> targetColumn : targetColumns) {
                    if (!targetsAlsoInSource.contains(targetColumn)) { // keep old value
                        Object value = existingTargetRow.valueAt(targetColumn);
                        rowBuilder.put(targetColumn, value);
                    }
                }

                // Copy changed or new values
                for (Map.Entry<ImportableTableColumn, MetadataColumn<?>> entry : sourceToTargetColumn.entrySet()) {
                    MetadataColumn<?> targetColumn = entry.getValue();
                    // Columns that existed before the import are written only when
                    // overwriteExistingCells is set; columns added by this import are always
                    // filled from the source.
                    if (originalTargetColumns.contains(targetColumn)) {
                        if (!overwriteExistingCells)
                            continue; // Leave the target value
                    }

                    ImportableTableColumn sourceColumn = entry.getKey();
                    Object sourceValue = sourceRow.getValue(sourceColumn);
                    Object currentTargetValue = existingTargetRow.valueAt(targetColumn);
                    // Only differing values are put, so a row whose source and target values are
                    // equal, e.g. "A" and "A" in every imported column, is neither rewritten nor
                    // counted.
                    if (!Objects.equals(sourceValue, currentTargetValue)) { // Needs update
                        rowBuilder.put(targetColumn, sourceValue);
                        anyChanges = true;
                    }
                }

                if (anyChanges) {
                    MetadataRow newTargetRow = rowBuilder.done();
                    // The new row holds the untouched non-source columns plus the changed cells.
                    bridge.updateRow(targetTable, targetRowId, newTargetRow);
                    rowUpdateCount++;
                }
            }
        }


        // Add the unmatched rows and record references to them
        Collection<Pair<ImportableTableRow, MetadataRowReference>> sourceRowAndAddedRowReference;
        if (sourceRowAndRowToAdd.size() > 0) {
            sourceRowAndAddedRowReference = new ArrayList<>(sourceRowAndRowToAdd.size());
            List<MetadataRow> rowsToAdd = new ArrayList<>(sourceRowAndRowToAdd.size());
            for (Pair<ImportableTableRow, MetadataRow> pair : sourceRowAndRowToAdd)
                rowsToAdd.add(pair.right());
            bridge.addRows(targetTable, rowsToAdd);
            for (int rowToAddIndex = 0; rowToAddIndex < sourceRowAndRowToAdd.size(); rowToAddIndex ++) {
                ImportableTableRow sourceRow = sourceRowAndRowToAdd.get(rowToAddIndex).left();

                // The inserted rows occur at the end, in the same order as they occur in the source table
                int targetRowIndex = targetRowCount + rowToAddIndex;
                // Example: 5 rows before the add and 2 added give indexes 5+0=5 and 6;
                // targetRowCount is the count before the add here, unlike in addRows.
                long targetRowId = targetTableModel.toRowId(targetRowIndex);
                MetadataRowReference targetRowReference = MetadataRowReference.newInstance(targetTableReference, targetRowId);
                sourceRowAndAddedRowReference.add(Pair.of(sourceRow, targetRowReference));
            }
        } else {
            sourceRowAndAddedRowReference = Collections.emptyList();
        }

        List<Pair<MetadataRowReference, MetadataRowReference>> sourceAndTargetRowReferences;
        // Matched references come first and added ones after, so the list follows that grouping
        // rather than source row order.
        if (importableTable instanceof MetadataTableObjectAsImportableTable) {
            Collection<Pair<ImportableTableRow, MetadataRowReference>> sourceRowAndTargetRowReferences = new ArrayList<>();
            sourceRowAndTargetRowReferences.addAll(sourceRowAndMatchedRowReference);
            sourceRowAndTargetRowReferences.addAll(sourceRowAndAddedRowReference);

            sourceAndTargetRowReferences = new ArrayList<>(sourceRowAndTargetRowReferences.size());
            for (Pair<ImportableTableRow, MetadataRowReference> pair : sourceRowAndTargetRowReferences) {
                ImportableTableRow importableTableRow = pair.left();
                // The cast holds because the instanceof check above guarantees the rows came from
                // this source's getRows.
                MetadataTableObjectAsImportableTable.MetadataTableObjectImportableRow sourceRow = (MetadataTableObjectAsImportableTable.MetadataTableObjectImportableRow) importableTableRow;
                MetadataRowReference sourceRowReference = sourceRow.getRowReference();
                MetadataRowReference targetRowReference = pair.right();
                sourceAndTargetRowReferences.add(Pair.of(sourceRowReference, targetRowReference));
            }

        } else {
            sourceAndTargetRowReferences = Collections.emptyList();
        }

        // The addition count is every queued row, zero when addOnNoMatch is false, and the update
        // count covers only rows with a changed cell.
        return new AddOrUpdateRowsOutcome(sourceAndTargetRowReferences, sourceRowAndRowToAdd.size(), rowUpdateCount);
    }

    /**
     * Returns the first mapped pair whose target column has the KEY constraint, as (target,
     * source), or null when none does; the map is a HashMap, so with several key columns the pick
     * is not ordered.
     */
    private static Pair<MetadataColumn<?>, ImportableTableColumn> getTargetKeyColumnAndSource(Map<ImportableTableColumn, MetadataColumn<?>> sourceToTargetColumn) {
        for (Map.Entry<ImportableTableColumn, MetadataColumn<?>> entry : sourceToTargetColumn.entrySet()) {
            MetadataColumn<?> targetColumn = entry.getValue();
            if (targetColumn.constraint() == MetadataColumnConstraint.KEY)
                return Pair.of(targetColumn, entry.getKey());
        }
        return null;
    }

    /**
     * Records where the data came from, as a referred object or an absolute file path, the three
     * user flags, and the column restriction only when the predicate dropped some column.
     */
    private static HistoryEntry createHistoryEntry(ImportableTable importableTable, boolean updateExistingRows, boolean overwriteExistingCells, boolean addRows, List<? extends ImportableTableColumn> sourceColumns, ApplicationContext context) {
        HistoryEntry entry = new HistoryEntry(HISTORY_DESCRIPTION, context);
        if (importableTable instanceof MetadataTableObjectAsImportableTable) {
            MetadataTableObjectAsImportableTable objectImportableTable = (MetadataTableObjectAsImportableTable) importableTable;
            entry.addReferredObject(objectImportableTable.getTableObject());
        } else if (importableTable instanceof TabularFileAsImportableTable) {
            TabularFileAsImportableTable fileImportableTable = (TabularFileAsImportableTable) importableTable;
            File file = fileImportableTable.getFile();
            entry.addParameterEntry("File", file.getAbsolutePath());
        }
        entry.addParameterEntry("Add information to existing entries", BooleanFormatTools.formatBoolean(updateExistingRows));
        entry.addParameterEntry("Overwrite existing information", BooleanFormatTools.formatBoolean(overwriteExistingCells));
        entry.addParameterEntry("Append rows for new entries", BooleanFormatTools.formatBoolean(addRows));
        List<? extends ImportableTableColumn> allSourceColumns = importableTable.getColumns();
        // Compares counts only: when the predicate kept every column, no restriction is recorded.
        if (sourceColumns.size() != allSourceColumns.size()) {
            Collection<String> sourceColumnNames = new ArrayList<>(sourceColumns.size());
            for (ImportableTableColumn sourceColumn : sourceColumns)
                sourceColumnNames.add(sourceColumn.getName());
            entry.addParameterEntry("Restrict to columns", StringUtils.join(sourceColumnNames, ", "));
        }
        return entry;
    }

    /**
     * Keeps source column order; when two columns share a name, the later column replaces the
     * earlier value while the key keeps its first position.
     */
    private static Map<String, ImportableTableColumn> getNameToSourceColumn(List<? extends ImportableTableColumn> columns) {
        Map<String, ImportableTableColumn> result = new LinkedHashMap<>();
        for (ImportableTableColumn column : columns)
            result.put(column.getName(), column);
        return result;
    }

    /**
     * Same name index for the target; with a duplicate name the later column wins.
     */
    private static Map<String, MetadataColumn<?>> getNameToTargetColumn(List<MetadataColumn<?>> columns) {
        Map<String, MetadataColumn<?>> result = new LinkedHashMap<>();
        for (MetadataColumn<?> column: columns)
            result.put(column.name(), column);
        return result;
    }
    
    /**
     * True for null and for strings that are empty or whitespace only, e.g. " "; any other value,
     * including 0, counts as not blank.
     */
    public static boolean isBlank(Object o) {
        if (o==null)
            return true;
        if (o instanceof String && ((String) o).isBlank()) {
            return true;
        }
        return false;
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Helper types
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static class RowToAdd {
        /**
         * Pairs a built target row with the index of its source row, so references can be matched
         * up after the batch add.
         */
        private final int sourceRowIndex;
        private final MetadataRow newTargetRow;

        public RowToAdd(int sourceRowIndex, MetadataRow newTargetRow) {
            this.sourceRowIndex = sourceRowIndex;
            this.newTargetRow = newTargetRow;
        }

        public int getSourceRowIndex() {
            return sourceRowIndex;
        }

        public MetadataRow getNewTargetRow() {
            return newTargetRow;
        }
    }

    /**
     * Carries the source-to-target column map into the row step; isAnyChanges counts only added
     * columns, since matching alone changes nothing.
     */
    private static class AddOrMatchColumnsOutcome {
        private final Map<ImportableTableColumn, MetadataColumn<?>> sourceToTargetColumn;
        private final int columnAdditionCount;

        public AddOrMatchColumnsOutcome(Map<ImportableTableColumn, MetadataColumn<?>> sourceToTargetColumn, int columnAdditionCount) {
            this.sourceToTargetColumn = sourceToTargetColumn;
            this.columnAdditionCount = columnAdditionCount;
        }

        public Map<ImportableTableColumn, MetadataColumn<?>> getSourceToTargetColumn() {
            return sourceToTargetColumn;
        }

        public int getColumnAdditionCount() {
            return columnAdditionCount;
        }

        public boolean isAnyChanges() {
            return columnAdditionCount > 0;
        }
    }

    /**
     * Bundles both step results so doRunImport can return them together to runImport.
     */
    private static class Outcomes {
        private final AddOrMatchColumnsOutcome columnsOutcome;
        private final AddOrUpdateRowsOutcome rowsOutcome;

        public Outcomes(AddOrMatchColumnsOutcome columnsOutcome, AddOrUpdateRowsOutcome rowsOutcome) {
            this.columnsOutcome = columnsOutcome;
            this.rowsOutcome = rowsOutcome;
        }

        public AddOrMatchColumnsOutcome getColumnsOutcome() {
            return columnsOutcome;
        }

        public AddOrUpdateRowsOutcome getRowsOutcome() {
            return rowsOutcome;
        }
    }

    /**
     * Row-step result: the reference pairs and the numbers of added and updated rows.
     */
    private static class AddOrUpdateRowsOutcome {
        private final List<Pair<MetadataRowReference, MetadataRowReference>> sourceAndTargetRowReferences;
        private final int rowAdditionCount;
        private final int rowUpdateCount;

        public AddOrUpdateRowsOutcome(List<Pair<MetadataRowReference, MetadataRowReference>> sourceAndTargetRows, int rowAdditionCount, int rowUpdateCount) {
            this.sourceAndTargetRowReferences = sourceAndTargetRows;

            this.rowAdditionCount = rowAdditionCount;
            this.rowUpdateCount = rowUpdateCount;
        }

        public List<Pair<MetadataRowReference, MetadataRowReference>> getSourceAndTargetRowReferences() {
            return sourceAndTargetRowReferences;
        }

        public int getRowAdditionCount() {
            return rowAdditionCount;
        }

        public int getRowUpdateCount() {
            return rowUpdateCount;
        }

        /**
         * True when at least one row was added or rewritten; skipped and unchanged matched rows do
         * not count.
         */
        public boolean isAnyChanges() {
            return rowAdditionCount > 0 || rowUpdateCount > 0;
        }

        /**
         * Shared empty result used by ONLY_COLUMNS, where no row is touched.
         */
        public static final AddOrUpdateRowsOutcome NONE = new AddOrUpdateRowsOutcome(Collections.emptyList(), 0,0);
    }
}
