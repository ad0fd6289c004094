// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.report.retype;

public abstract class ReportRetyping {
}
