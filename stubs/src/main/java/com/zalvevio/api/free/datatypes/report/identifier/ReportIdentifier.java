// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.report.identifier;

// Identifies a kind of report content by a string.
public final class ReportIdentifier implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private final String id;

    public ReportIdentifier(String id) {
        this.id = id;
    }

    public String getAsString() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ReportIdentifier && (((ReportIdentifier) o).id).equals(id);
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
