// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.report.table;

import java.util.Objects;

/** Identifies a column of a report table. */
public final class ReportTableColumnIdentifier {
    private final String id;

    public ReportTableColumnIdentifier(String id) {
        this.id = id;
    }

    public String getAsString() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ReportTableColumnIdentifier && Objects.equals(id, ((ReportTableColumnIdentifier) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return id;
    }
}
