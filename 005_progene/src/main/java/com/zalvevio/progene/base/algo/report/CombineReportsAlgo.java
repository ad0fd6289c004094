package com.zalvevio.progene.base.algo.report;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.report.combine.CombinedReportTools;
import com.zalvevio.api.free.datatypes.report.Report;
import com.zalvevio.api.free.datatypes.report.identifier.ReportIdentifier;

import java.util.Collection;
import java.util.Collections;

/**
 * Combine Reports: one report summarising several reports (of one or several samples), a section
 * per report type, built by the registered section builders.
 */
public class CombineReportsAlgo extends Algo {

    public static final String CLASS_KEY = "combine_reports";

    public CombineReportsAlgo(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    /**
     * Null when the report can be combined, otherwise the reason it cannot.
     *
     * @param excludeCombined whether combined and sample reports are refused
     */
    public static String validateReportIsSupported(Report report, boolean excludeCombined) {
        ReportIdentifier reportIdentifier = report.getIdentifier();
        if (reportIdentifier == null) {
            return "The report has no report type";
        }
        if (CombinedReportTools.isCombinedOrSampleReport(reportIdentifier)) {
            return excludeCombined ? "Combined reports are not supported" : null;
        }
        if (SectionBuildersFactory.findFactory(reportIdentifier) == null) {
            return "Reports of this type cannot be combined";
        }
        return null;
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }

    @Override
    public String getName() {
        return "Combine Reports";
    }

    @Override
    public Collection<? extends AlgoParametersInterpreter> getInterpreters(AlgoParameters parameters) {
        return Collections.singletonList(new CombineReportsParameters(parameters));
    }

    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor)
            throws AlgoException, InterruptedException {
        // The sections are built by the workbench's section builders, which the host stand-in
        // does not provide.
        throw new AlgoException("Combining reports needs the report section builders of the workbench");
    }
}
