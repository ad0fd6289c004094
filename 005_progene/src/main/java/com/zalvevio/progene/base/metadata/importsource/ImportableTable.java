package com.zalvevio.progene.base.metadata.importsource;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnType;

import java.util.List;
import java.util.Objects;

/**
 * A table that metadata can be imported from, whatever its source (a file, a metadata table).
 * The contents may be loaded lazily by {@link #triggerInit()}.
 */
public interface ImportableTable {

    String getName();

    List<? extends ImportableTableColumn> getColumns();

    List<? extends ImportableTableRow> getRows();

    /**
     * Loads the contents if that has not been done yet.
     */
    void triggerInit() throws ImportableTableException;

    /**
     * True when the other table stands for the same source read the same way.
     */
    boolean isSameAs(ImportableTable other);

    static boolean areSame(ImportableTable a, ImportableTable b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.isSameAs(b);
    }

    interface ImportableTableColumn {

        String getId();

        String getName();

        String getDescription();

        MetadataColumnType<?> getColumnType();

        /**
         * Identifies the column across reloads of the same source.
         */
        default EqualityKey getEqualityKey() {
            return new EqualityKey(getId(), getName(), getColumnType());
        }

        final class EqualityKey {
            private final String id;
            private final String name;
            private final MetadataColumnType<?> type;

            public EqualityKey(String id, String name, MetadataColumnType<?> type) {
                this.id = id;
                this.name = name;
                this.type = type;
            }

            @Override
            public boolean equals(Object o) {
                if (!(o instanceof EqualityKey)) {
                    return false;
                }
                EqualityKey that = (EqualityKey) o;
                return Objects.equals(id, that.id) && Objects.equals(name, that.name) && type == that.type;
            }

            @Override
            public int hashCode() {
                return Objects.hash(id, name);
            }
        }
    }

    interface ImportableTableRow {

        /**
         * The value in the column's type, or null for an empty cell.
         */
        Object getValue(ImportableTableColumn column);

        String getDisplayValue(ImportableTableColumn column);

        /**
         * What is wrong with the cell, or null.
         */
        String getErrorMessage(ImportableTableColumn column);
    }
}
