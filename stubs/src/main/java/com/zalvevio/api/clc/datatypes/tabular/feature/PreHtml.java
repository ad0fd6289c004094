// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.tabular.feature;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;

/** Text shown pre-formatted in an HTML table cell. */
public class PreHtml {
    private final String text;

    public PreHtml(String text) {
        this.text = text;
    }

    /** The feature's annotations, one "key: value" per line. */
    public PreHtml(Feature feature) {
        this(feature == null ? "" : feature.toString());
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "<html><pre>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</pre></html>";
    }
}
