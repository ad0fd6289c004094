// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.graphics.modes;

public enum MouseMode {
    SELECT_MODE, PAN_MODE, ZOOM_IN_MODE, ZOOM_OUT_MODE, DRAG_MODE
}
