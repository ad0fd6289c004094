// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.graphics;

import com.zalvevio.api.free.editors.framework.MouseMode;

/** Knows the mouse mode chosen in the tool bar. */
public interface BaseMouseModeHandler {
    MouseMode getBaseMouseMode();

    void setBaseMouseMode(MouseMode mode);

    boolean canDoMode(MouseMode mode);
}
