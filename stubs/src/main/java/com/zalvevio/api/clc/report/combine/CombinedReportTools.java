// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.report.combine;

import com.zalvevio.api.free.datatypes.report.identifier.ReportIdentifier;

public final class CombinedReportTools {
    private CombinedReportTools() {
    }

    /** True for the reports that combining produces (combined and per-sample reports). */
    public static boolean isCombinedOrSampleReport(ReportIdentifier identifier) {
        if (identifier == null) {
            return false;
        }
        String id = identifier.getAsString().toLowerCase();
        return id.contains("combined") || id.contains("sample");
    }
}
