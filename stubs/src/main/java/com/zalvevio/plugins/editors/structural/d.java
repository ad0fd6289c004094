// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.structural;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;

/**
 * The annotations of a feature as plain text (field a) and html (field b), made by the subclass's
 * a(Feature) when created (names as the code imports them).
 */
public abstract class d {
    protected String a;
    protected String b;
    private final Feature feature;

    protected d(Feature feature) {
        this.feature = feature;
        a(feature);
    }

    /** Sets a (text) and b (html) from the feature's annotations. */
    protected abstract void a(Feature feature);

    /** n blanks, to indent continuation lines under a label of n characters. */
    protected static String a(int n) {
        return " ".repeat(Math.max(0, n));
    }

    public Feature getFeature() {
        return feature;
    }

    public String getText() {
        return a;
    }

    public String getHtml() {
        return b;
    }

    @Override
    public String toString() {
        return a;
    }
}
