package com.zalvevio.progene.base.algo.report;

import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;

/**
 * The order of the report types in a combined report: one CombinableReportType string per value,
 * first type first. Types not listed follow in input order.
 */
public class ReportOrderKey extends Key<String> {

    public static final String LOCAL_KEY = "report_order";

    public ReportOrderKey(AlgoParametersInterpreter interpreter) {
        super(interpreter, LOCAL_KEY, String.class);
        setShortDescription("Order reports");
        setMultiplicity(0, Integer.MAX_VALUE);
    }
}
