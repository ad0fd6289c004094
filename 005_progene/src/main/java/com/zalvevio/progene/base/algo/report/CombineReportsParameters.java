/*
 * Reads the Combine Reports settings from the given parameters: the report order key is registered
 * first, a helper is built on it, and the exclude key is registered with the helper's ordering
 * strategy.
 */
package com.zalvevio.progene.base.algo.report;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;

/**
 * Parameters of Combine Reports: the order of the report types and the parts left out.
 */
public class CombineReportsParameters extends AlgoParametersInterpreter {

    public final ReportOrderKey reportOrder;

    public final ReportOrderParametersHelper orderParametersHelper;

    public final CombinedSectionsKey combinedSections;

    public CombineReportsParameters(AlgoParameters parameters) {
        super(parameters);
        reportOrder = register(new ReportOrderKey(this));
        orderParametersHelper = new ReportOrderParametersHelper(reportOrder);
        // This must come after the helper is built, because the exclude key takes its ordering
        // strategy from that helper.
        combinedSections = register(new CombinedSectionsKey(this, orderParametersHelper.getOrderedReportStrategy()));
    }

    @Override
    public String getClassKey() {
        return CombineReportsAlgo.CLASS_KEY;
    }
}
