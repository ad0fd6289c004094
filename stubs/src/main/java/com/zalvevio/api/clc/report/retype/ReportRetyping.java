// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.report.retype;

import com.zalvevio.api.clc.report.combine.CombinedReportTools;
import com.zalvevio.api.free.datatypes.report.Report;

public final class ReportRetyping {
    private ReportRetyping() {
    }

    /** Why the report cannot be given another type, or null if it can. */
    public static String validateReportTypeReport(Report report, boolean allowCombined) {
        if (report == null) {
            return "No report selected";
        }
        if (report.getIdentifier() == null) {
            return "The report has no report type";
        }
        if (!allowCombined && CombinedReportTools.isCombinedOrSampleReport(report.getIdentifier())) {
            return "Combined reports cannot be given another type";
        }
        if (report.getContent() == null) {
            return "The report has no content";
        }
        return null;
    }
}
