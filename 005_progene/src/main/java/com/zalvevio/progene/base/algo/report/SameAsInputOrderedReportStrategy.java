package com.zalvevio.progene.base.algo.report;

import com.zalvevio.api.free.datatypes.report.Report;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the reports in the order they were given.
 */
public enum SameAsInputOrderedReportStrategy implements OrderedReportStrategy {
    SAME_AS_INPUT;

    @Override
    public List<? extends Report> getOrdered(List<? extends Report> reports) {
        return new ArrayList<Report>(reports);
    }
}
