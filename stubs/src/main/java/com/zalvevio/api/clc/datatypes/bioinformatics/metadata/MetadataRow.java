// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.metadata;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The values of one row, by column id. */
public final class MetadataRow {
    private final Map<String, Object> values;

    private MetadataRow(Map<String, Object> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    public static Builder build() {
        return new Builder();
    }

    public static MetadataRow empty() {
        return new MetadataRow(new LinkedHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <T> T valueAt(MetadataColumn<T> column) {
        return (T) values.get(column.id());
    }

    public String stringAt(MetadataColumn<?> column) {
        Object v = values.get(column.id());
        return v == null ? null : column.type().asString(v);
    }

    public boolean hasValueAt(MetadataColumn<?> column) {
        return values.containsKey(column.id());
    }

    public Map<String, Object> values() {
        return values;
    }

    /** Sets values; each is converted to its column's type. */
    public static final class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        public Builder put(MetadataColumn<?> column, Object value) {
            values.put(column.id(), column.type().coerce(value));
            return this;
        }

        public Builder putAll(MetadataRow row) {
            values.putAll(row.values);
            return this;
        }

        public MetadataRow done() {
            return new MetadataRow(new LinkedHashMap<>(values));
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MetadataRow && values.equals(((MetadataRow) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
