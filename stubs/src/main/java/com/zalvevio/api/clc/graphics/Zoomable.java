// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.graphics;

import com.zalvevio.api.free.editors.framework.ZoomType;

/** Something whose view can be zoomed. */
public interface Zoomable {
    /** Told when the zoom or the possibility to zoom changes. */
    interface ZoomListener {
        void zoomChanged();

        void canZoomNowChanged();
    }

    void addZoomListener(ZoomListener listener);

    void removeZoomListener(ZoomListener listener);

    default boolean canZoom(ZoomType type) {
        return false;
    }

    default boolean canZoomNow(ZoomType type) {
        return false;
    }

    default void doZoom(ZoomType type) {
    }

    default double getCurrentZoom() {
        return 1.0;
    }

    default boolean canDoZoomTo() {
        return false;
    }

    /** Zooms to a fraction between the smallest (0) and the largest (1) zoom. */
    default void zoomTo(double fraction) {
    }
}
