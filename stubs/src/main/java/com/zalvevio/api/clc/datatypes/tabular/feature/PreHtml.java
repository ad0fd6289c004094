// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.tabular.feature;

/** Text shown pre-formatted in an HTML table cell. */
public final class PreHtml {
    private final String text;

    public PreHtml(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "<html><pre>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</pre></html>";
    }
}
