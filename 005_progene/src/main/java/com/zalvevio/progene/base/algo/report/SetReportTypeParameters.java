package com.zalvevio.progene.base.algo.report;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;

/**
 * Parameters of Modify Report Type: the report type the report is to stand for, as a
 * CombinableReportType string.
 */
public class SetReportTypeParameters extends AlgoParametersInterpreter {

    public static final String REPORT_TYPE_KEY = "report_type";

    public final Key<String> reportType;

    public SetReportTypeParameters(AlgoParameters parameters) {
        super(parameters);
        reportType = register(new Key<String>(this, REPORT_TYPE_KEY, String.class));
        reportType.setShortDescription("Report type");
        reportType.setMandatory(true);
    }

    @Override
    public String getClassKey() {
        return SetReportTypeAlgo.CLASS_KEY;
    }
}
