// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.sidepanel;

import com.zalvevio.api.clc.editors.graphics.sequence.sidepanel.NameMode;

/** Where feature names are drawn. */
public enum FeatureNameMode {
    NONE, FLAG, GRAPHIC, BESIDE;

    public static FeatureNameMode from(NameMode mode) {
        if (mode == null) {
            return NONE;
        }
        switch (mode) {
        case FLAG:
            return FLAG;
        case GRAPHIC:
            return GRAPHIC;
        case BESIDE:
            return BESIDE;
        default:
            return NONE;
        }
    }
}
