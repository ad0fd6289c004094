// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.sidepanel;

import java.awt.Color;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Which feature types are shown, and in which colour. */
public class FeatureShowModel {
    private final Set<String> shown = new LinkedHashSet<>();

    public FeatureShowModel(List<String> shownTypes) {
        shown.addAll(shownTypes);
    }

    public boolean shouldShow(String type) {
        return shown.contains(type);
    }

    public void setShouldShow(String type, boolean show) {
        if (show) {
            shown.add(type);
        } else {
            shown.remove(type);
        }
    }

    public Color getColor(String type) {
        return FeatureColorMap.getColor(type);
    }
}
