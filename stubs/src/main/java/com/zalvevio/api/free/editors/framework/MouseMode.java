// Stand-in for the absent workbench host.
package com.zalvevio.api.free.editors.framework;

public enum MouseMode {
    SELECT_MODE, PAN_MODE, DRAG_MODE, ZOOM_IN_MODE, ZOOM_OUT_MODE;

    public boolean isAnyZoomMode() {
        return this == ZOOM_IN_MODE || this == ZOOM_OUT_MODE;
    }
}
