package com.zalvevio.progene.base.algo.report;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.Keys;

/**
 * Parameters of Modify Report Type: the report type the report is to stand for, as a
 * CombinableReportType string.
 */
public class SetReportTypeParameters extends AlgoParametersInterpreter {

    public static final String REPORT_TYPE_KEY = "report_type";

    public final Key<String> reportType;

    public SetReportTypeParameters(AlgoParameters parameters) {
        super(parameters);
        reportType = Keys.newKey(this, REPORT_TYPE_KEY, String.class).labelled("Report type").mandatory().done();
    }

    @Override
    public String getClassKey() {
        return SetReportTypeAlgo.CLASS_KEY;
    }
}
