package com.zalvevio.progene.base.algo.report;

import com.zalvevio.api.free.datatypes.report.Report;

import java.util.List;

/**
 * Decides the order in which input reports are combined.
 */
public interface OrderedReportStrategy {

    /**
     * A new list with the given reports in combining order; the argument is not changed.
     */
    List<? extends Report> getOrdered(List<? extends Report> reports);
}
