// Stand-in for the absent workbench host.
package com.zalvevio.api.free.framework.searching;

/** A hint shown under a search field. */
public class SearchGuide {
    private final String text;

    public SearchGuide(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
