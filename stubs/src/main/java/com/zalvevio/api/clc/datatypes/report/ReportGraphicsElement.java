// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.report;

public abstract class ReportGraphicsElement {
}
