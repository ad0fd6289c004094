package com.zalvevio.progene.base.algo.report;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.free.datatypes.report.Report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The report order parameter of the combine tool: its key, for the wizard's order step, and the
 * report order it gives.
 */
public class ReportOrderParametersHelper {

    private final ReportOrderKey reportOrderKey;

    public ReportOrderParametersHelper(ReportOrderKey reportOrderKey) {
        this.reportOrderKey = reportOrderKey;
    }

    public List<? extends Key<?>> getOrderKeys() {
        return Collections.singletonList(reportOrderKey);
    }

    /**
     * Orders reports by the position of their type in the order key; reports of types not listed
     * (or without a type) come last, in input order.
     */
    public OrderedReportStrategy getOrderedReportStrategy() {
        return reports -> {
            final List<String> order = reportOrderKey.getAll();
            List<Report> result = new ArrayList<Report>(reports);
            Collections.sort(result, new ByOptionalRankComparator<Report>() {
                @Override
                protected Integer getRank(Report report) {
                    if (!CombinableReportType.isValid(report)) {
                        return null;
                    }
                    int index = order.indexOf(CombinableReportType.forReport(report).getAsString());
                    return index < 0 ? null : index;
                }
            });
            return result;
        };
    }
}
