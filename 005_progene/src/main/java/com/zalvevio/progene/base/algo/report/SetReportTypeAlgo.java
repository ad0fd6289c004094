package com.zalvevio.progene.base.algo.report;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.session.ApplicationContext;

import java.util.Collection;
import java.util.Collections;

/**
 * Modify Report Type: a copy of a report that other report tools take as a report of another
 * type (its key becomes a retyped key, see ReportRetypingTools).
 */
public class SetReportTypeAlgo extends Algo {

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
    public Collection<? extends AlgoParametersInterpreter> getInterpreters(AlgoParameters parameters) {
        return Collections.singletonList(new SetReportTypeParameters(parameters));
    }

    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor)
            throws AlgoException, InterruptedException {
        // Copying a report under another report identifier needs the workbench's report
        // retyping, which the host stand-in does not provide.
        throw new AlgoException("Modifying the report type needs the report retyping of the workbench");
    }
}
