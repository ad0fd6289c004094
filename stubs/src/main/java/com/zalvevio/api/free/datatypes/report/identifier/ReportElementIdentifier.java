// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.report.identifier;

// Identifies a kind of report content by a string.
public final class ReportElementIdentifier {
    private final String id;

    public ReportElementIdentifier(String id) {
        this.id = id;
    }

    public String getAsString() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ReportElementIdentifier && (((ReportElementIdentifier) o).id).equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
