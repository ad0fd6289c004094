// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FeatureTypes {
    public static final String CDS = "CDS";
    public static final String GENE = "gene";
    public static final String MISC_FEATURE = "misc_feature";
    public static final String ORF = "ORF";
    public static final String REGION = "region";

    private static final Map<String, Boolean> SHOWN_BY_DEFAULT = new ConcurrentHashMap<>();

    private FeatureTypes() {
    }

    public static void setIsShownByDefault(String type, boolean shown) {
        SHOWN_BY_DEFAULT.put(type, shown);
    }

    public static boolean isShownByDefault(String type) {
        return SHOWN_BY_DEFAULT.getOrDefault(type, Boolean.TRUE);
    }
}
