// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.tabular.feature;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;

/** Text shown pre-formatted in an HTML table cell: html for the cell, string as plain text. */
public class PreHtml {
    protected String html;
    protected String string;

    public PreHtml(String text) {
        string = text;
        html = escape(text);
    }

    /** Filled by init, which subclasses override. */
    public PreHtml(Feature feature) {
        init(feature);
    }

    /** The feature as text. */
    protected void init(Feature feature) {
        string = feature == null ? "" : feature.toString();
        html = escape(string);
    }

    /** n spaces. */
    protected String getPadding(int n) {
        return " ".repeat(Math.max(0, n));
    }

    public String getText() {
        return string;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;");
    }

    @Override
    public String toString() {
        return "<html><pre>" + html + "</pre></html>";
    }
}
