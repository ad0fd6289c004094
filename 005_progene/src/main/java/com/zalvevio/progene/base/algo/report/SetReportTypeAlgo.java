/*
 * Runs Modify Report Type: it takes one report, checks that it can be retyped and reads the target
 * type from the parameters. It then posts a single new report with the same name, content and
 * description but an identifier built by ReportRetypingTools. Parameters are interpreted through
 * SetReportTypeParameters both when the framework asks for interpreters and inside calculate.
 */
package com.zalvevio.progene.base.algo.report;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.AlgoHistoryTools;
import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.InputChannel;
import com.zalvevio.api.base.algorithm.Multiplicity;
import com.zalvevio.api.base.algorithm.OutputChannel;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.report.retype.ReportRetyping;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.report.Report;
import com.zalvevio.api.free.datatypes.report.identifier.ReportIdentifier;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Modify Report Type: a copy of a report, with the same content, keyed as retyped from its own report
 * type to the one chosen in the parameters, so that other report tools take it as a report of that type.
 */
public class SetReportTypeAlgo extends Algo {

    public static final InputChannel<Report> INPUT_CHANNEL = new InputChannel<>("Report", Report.class, Multiplicity.ONE);

    public static final OutputChannel<Report> OUTPUT_CHANNEL = new OutputChannel<>("Report", Report.class, Multiplicity.ONE);

    public static final String CLASS_KEY = "set_report_type";

    public SetReportTypeAlgo(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }

    @Override
    public String getName() {
        return "Modify Report Type";
    }

    @Override
    public List<? extends InputChannel<? extends ClcObject>> getInputChannels() {
        return Collections.singletonList(INPUT_CHANNEL);
    }

    @Override
    public List<? extends OutputChannel<? extends ClcObject>> getOutputChannels() {
        return Collections.singletonList(OUTPUT_CHANNEL);
    }

    @Override
    public Collection<? extends AlgoParametersInterpreter> getInterpreters(AlgoParameters parameters) {
        return Collections.singletonList(new SetReportTypeParameters(parameters));
    }

    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor)
            throws AlgoException, InterruptedException {
        List<ClcObject> inputs = getInputObjects();
        // The channel declares one report, but the inputs are checked again here. That way zero
        // inputs, several inputs or a non-report input end with a readable error instead of a
        // failed cast.
        if (inputs.size() != 1 || !(inputs.get(0) instanceof Report)) {
            throw new AlgoException("Select exactly one report");
        }
        Report report = (Report) inputs.get(0);
        // A non-null message from the retyping check means the report is refused; it is shown
        // prefixed with the report name.
        String message = ReportRetyping.validateReportTypeReport(report, false);
        if (message != null) {
            throw new AlgoException(report.getName() + ": " + message);
        }
        String reportType = new SetReportTypeParameters(getParameters()).reportType.get();
        // The key is mandatory, yet a blank value is still refused here. Surrounding spaces are
        // dropped before the value is used.
        if (reportType == null || reportType.trim().isEmpty()) {
            throw new AlgoException("No report type chosen");
        }
        // The identifier keeps the input's own type key: for own type "A" and chosen type "B", the
        // key becomes "retyped:A->B".
        Report retyped = new Report(report.getName(), new ReportIdentifier(
                ReportRetypingTools.createRetypedKey(report.getIdentifier().getAsString(), reportType.trim())), report.getContent());
        retyped.setDescription(report.getDescription());
        // Adds a history entry for this run of the tool before the single report is posted.
        retyped.addHistory(AlgoHistoryTools.createAlgoHistoryEntryWithReferredObjects(null, this));
        handler.postOutputObjects(Collections.singletonList(retyped), this);
    }
}
