package com.zalvevio.progene.metadata.row;

import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRow;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;

import java.util.Collections;
import java.util.List;

/**
 * Row edits applied within an undo and event block, each paired with a history entry that lists
 * the values involved.
 */
public class MetadataRowEditingTools {

    /**
     * Updates a row in a metadata table object.
     * Triggers undo and event blocks.
     * Registers a history entry with all changes.
     * @param table A metadata table to update.
     * @param columns The columns to consider.
     * @param rowId The id of the row to update
     * @param oldRow The old value of the row. Used to determine changes.
     * @param newRow The new value of the row.
     * @param context An application context.
     */
    public static void update(MetadataTableObject table, List<? extends MetadataColumn<?>> columns, long rowId, MetadataRow oldRow, MetadataRow newRow, ApplicationContext context) {
        // The history entry is built from the string forms before the table changes. Only columns
        // whose strings differ are recorded.
        HistoryEntry entry = new HistoryEntry("Row edited", context);
        for (MetadataColumn<?> column : columns) {
            String oldValue = oldRow.stringAt(column);
            String newValue = newRow.stringAt(column);
            if (!Null.equals(oldValue, newValue)) {
                // A null old value is recorded as added, a null new value as deleted, and anything
                // else as changed.
                if (oldValue == null) {
                    entry.addParameterEntry(column.name(), "Added '" + newValue + "'");
                } else if (newValue == null) {
                    entry.addParameterEntry(column.name(), "Deleted '" + oldValue + "'");
                } else {
                    entry.addParameterEntry(column.name(), "Changed from '" + oldValue + "' to '" + newValue + "'");
                }
            }
        }

        // The update and its history entry are grouped within one undo and event block.
        table.startUndoAndEventBlock("update row");
        MetadataBridge.instance().updateRow(table, rowId, newRow);

        table.addHistory(entry);
        table.endUndoAndEventBlock();
    }

    /**
     * Removes a row from a metadata table object.
     * Triggers undo and event blocks.
     * Registers a history entry with all changes.
     * @param table A metadata table to update.
     * @param columns The columns to consider.
     * @param rowId The id of the row to delete
     * @param row The value of the row. Used to register deleted values.
     * @param context An application context.
     */
    public static void delete(MetadataTableObject table, List<? extends MetadataColumn<?>> columns, long rowId, MetadataRow row, ApplicationContext context) {
        table.startUndoAndEventBlock("delete row");
        // The row argument must be captured before this call, since it supplies the values
        // recorded in history.
        MetadataBridge.instance().removeRows(table, new long[]{ rowId });

        HistoryEntry entry = new HistoryEntry("Row deleted", context);
        for (MetadataColumn<?> column : columns) {
            String value = row.stringAt(column);
            // Unset values are recorded as "(Not set)".
            entry.addParameterEntry(column.name(), Null.cond(value, "(Not set)"));
        }
        table.addHistory(entry);

        table.endUndoAndEventBlock();
    }

    /**
     * Adds a row to a metadata table object.
     * Triggers undo and event blocks.
     * Registers a history entry with all added values.
     * @param table A metadata table to update.
     * @param columns The columns to consider.
     * @param row The value of the row. Used to register added values.
     * @param context An application context.
     */
    public static void add(MetadataTableObject table, List<? extends MetadataColumn<?>> columns, MetadataRow row, ApplicationContext context) {
        table.startUndoAndEventBlock("add row");
        MetadataBridge.instance().addRows(table, Collections.singletonList(row));

        HistoryEntry entry = new HistoryEntry("Row added", context);
        for (MetadataColumn<?> column : columns) {
            // Values are recorded as stringAt returns them, with no substitution for unset values,
            // unlike delete.
            entry.addParameterEntry(column.name(), row.stringAt(column));
        }
        table.addHistory(entry);

        table.endUndoAndEventBlock();
    }
}
