// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.report;

// A part of a report (text, table, graphics, or a composite of parts).
public abstract class ReportElement implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
}
