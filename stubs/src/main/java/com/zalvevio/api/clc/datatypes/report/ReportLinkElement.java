// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.report;

import com.zalvevio.api.free.datatypes.report.ReportElement;

/** A text with a link in a report. */
public class ReportLinkElement extends ReportElement {
    private final String text;
    private String url;

    public ReportLinkElement(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url == null ? text : text + " <" + url + ">";
    }
}
