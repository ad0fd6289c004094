// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.report.table;

public abstract class ReportTableColumnIdentifier {
}
