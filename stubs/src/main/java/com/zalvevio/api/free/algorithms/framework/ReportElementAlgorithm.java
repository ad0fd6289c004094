// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithms.framework;

import com.zalvevio.api.free.datatypes.report.ReportElement;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public interface ReportElementAlgorithm extends Algorithm {
    ReportElement getReportElement(WorkbenchManager manager);
}
