// Stand-in for the absent workbench host.
package com.zalvevio.api.free.editors.framework;

public enum ZoomType {
    ZOOM_IN, ZOOM_OUT, ZOOM_FIT, ZOOM_MAX
}
