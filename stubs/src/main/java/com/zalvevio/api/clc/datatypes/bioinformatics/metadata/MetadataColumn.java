// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.metadata;

import java.util.Objects;

/** A column of a metadata table: id, name, description, value type and constraint. */
public final class MetadataColumn<T> {
    private static final MetadataColumn<Long> SURROGATE_ID = new MetadataColumn<>("__row_id", "Row id", "The row's id", MetadataColumnType.LONG, MetadataColumnConstraint.NONE);

    private final String id;
    private final String name;
    private final String description;
    private final MetadataColumnType<T> type;
    private final MetadataColumnConstraint constraint;

    private MetadataColumn(String id, String name, String description, MetadataColumnType<T> type, MetadataColumnConstraint constraint) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.type = type;
        this.constraint = constraint;
    }

    public static <T> MetadataColumn<T> newInstance(String id, String name, String description, MetadataColumnType<T> type) {
        return new MetadataColumn<>(id, name, description, type, MetadataColumnConstraint.NONE);
    }

    public static <T> MetadataColumn<T> newConstrainedInstance(String id, String name, String description, MetadataColumnType<T> type,
            MetadataColumnConstraint constraint) {
        return new MetadataColumn<>(id, name, description, type, constraint);
    }

    /** The pseudo column that holds each row's id. */
    public static MetadataColumn<Long> surrogateId() {
        return SURROGATE_ID;
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public String description() {
        return description;
    }

    public MetadataColumnType<T> type() {
        return type;
    }

    public MetadataColumnConstraint constraint() {
        return constraint;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MetadataColumn)) {
            return false;
        }
        MetadataColumn<?> c = (MetadataColumn<?>) o;
        return id.equals(c.id) && Objects.equals(name, c.name) && Objects.equals(description, c.description) && type == c.type
                && constraint == c.constraint;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
