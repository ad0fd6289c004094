// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature;

public final class FeatureTools {
    private FeatureTools() {
    }

    // Annotation values are shown on one line: line breaks become spaces, except in sequence-like
    // values (translation), where they are dropped.
    public static String resolveLineBreaksForAnnotationValue(String key, String value) {
        if (value == null) {
            return null;
        }
        String replacement = "translation".equals(key) ? "" : " ";
        return value.replace("\r\n", replacement).replace('\r', '\n').replace("\n", replacement);
    }
}
