// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.report.combine;

import com.zalvevio.api.clc.datatypes.report.ReportCompositeElement;
import com.zalvevio.api.free.datatypes.report.Report;
import java.util.List;

/** Builds one section of a combined report from reports of one tool. */
public interface SectionBuilder {
    String getAlgoClassKey();

    String getCaption();

    /** The section for the given reports (one per sample): the caption, then each report's content under its name. */
    default ReportCompositeElement buildSection(List<? extends Report> reports) {
        ReportCompositeElement section = new ReportCompositeElement(getCaption());
        for (Report report : reports) {
            ReportCompositeElement sample = new ReportCompositeElement(report.getName());
            if (report.getContent() != null) {
                sample.addReportElement(report.getContent());
            }
            section.addReportElement(sample);
        }
        return section;
    }
}
