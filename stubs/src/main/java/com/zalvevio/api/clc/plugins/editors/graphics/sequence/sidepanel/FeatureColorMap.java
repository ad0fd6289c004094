// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.sidepanel;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Default colours of feature types. */
public final class FeatureColorMap {
    private static final Map<String, Color> COLORS = new ConcurrentHashMap<>();

    private FeatureColorMap() {
    }

    public static void addColorMapEntry(String type, Color color) {
        COLORS.put(type, color);
    }

    public static Color getColor(String type) {
        return type == null ? Color.GRAY : COLORS.getOrDefault(type, Color.GRAY);
    }
}
