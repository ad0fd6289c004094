// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.report;

import com.zalvevio.api.free.datatypes.report.ReportElement;

/** A paragraph of text in a report. */
public class ReportStringElement extends ReportElement {
    private final String text;

    public ReportStringElement(String text) {
        this.text = text;
    }

    // The flag tells whether the text is HTML; kept as plain text here.
    public ReportStringElement(String text, boolean html) {
        this(text);
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
