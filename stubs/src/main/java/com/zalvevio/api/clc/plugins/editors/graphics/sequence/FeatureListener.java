// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.util.FeatureInfo;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import java.awt.event.MouseEvent;

/** Told about mouse events on drawn features. */
public interface FeatureListener {
    void mouseClicked(Sequence sequence, FeatureInfo featureInfo, MouseEvent e);

    void popup(Sequence sequence, FeatureInfo featureInfo, MouseEvent e);
}
