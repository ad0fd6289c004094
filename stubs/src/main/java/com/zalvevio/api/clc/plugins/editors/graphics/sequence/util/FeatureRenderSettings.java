// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.util;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.sidepanel.FeatureNameMode;

/** How features are drawn. */
public class FeatureRenderSettings {
    public FeatureNameMode nameMode = FeatureNameMode.NONE;
}
