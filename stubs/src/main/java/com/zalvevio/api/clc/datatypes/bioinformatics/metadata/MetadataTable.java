// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A detached table of metadata: columns and rows. */
public final class MetadataTable {
    private final String name;
    private final List<MetadataColumn<?>> columns;
    private final List<MetadataRow> rows;

    private MetadataTable(String name, List<? extends MetadataColumn<?>> columns, List<MetadataRow> rows) {
        this.name = name;
        this.columns = Collections.unmodifiableList(new ArrayList<>(columns));
        this.rows = Collections.unmodifiableList(new ArrayList<>(rows));
    }

    public static Builder build(String name, List<? extends MetadataColumn<?>> columns) {
        return new Builder(name, columns);
    }

    public static MetadataTable of(String name, List<? extends MetadataColumn<?>> columns, List<MetadataRow> rows) {
        return new MetadataTable(name, columns, rows);
    }

    public String name() {
        return name;
    }

    public List<MetadataColumn<?>> columns() {
        return columns;
    }

    public List<MetadataRow> rows() {
        return rows;
    }

    /** The column with the KEY constraint, or null. */
    public MetadataColumn<?> keyColumn() {
        for (MetadataColumn<?> c : columns) {
            if (c.constraint() == MetadataColumnConstraint.KEY) {
                return c;
            }
        }
        return null;
    }

    public static final class Builder {
        private final String name;
        private final List<? extends MetadataColumn<?>> columns;
        private final List<MetadataRow> rows = new ArrayList<>();

        private Builder(String name, List<? extends MetadataColumn<?>> columns) {
            this.name = name;
            this.columns = columns;
        }

        public Builder add(MetadataRow row) {
            rows.add(row);
            return this;
        }

        public MetadataTable done() {
            return new MetadataTable(name, columns, rows);
        }
    }
}
