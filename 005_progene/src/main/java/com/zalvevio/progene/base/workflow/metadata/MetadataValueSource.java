package com.zalvevio.progene.base.workflow.metadata;

import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;

import java.util.List;
import java.util.Objects;

/**
 * Metadata about workflow input objects: a table whose first (key) column names the objects.
 * An object matches the row whose key equals its name, or else the row with the longest key that
 * its name starts with (so "Sample1_R1.fastq" matches "Sample1").
 */
public interface MetadataValueSource {

    List<String> getColumnNames();

    /** The object's value in the column; an exception when no row or no such column matches. */
    String getMetadataValue(WorkflowInputObject inputObject, String column) throws MetadataValueException;

    /** What the source was read from (a table object or a file); equal origins mean the same source. */
    Object getOrigin();

    static boolean areSame(MetadataValueSource a, MetadataValueSource b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.getClass() == b.getClass() && Objects.equals(a.getOrigin(), b.getOrigin());
    }
}
