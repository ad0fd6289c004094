// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.graphics.framework;

import com.zalvevio.api.free.gui.icon.DefaultClcIcon;

public final class HiDPIScalingUtil {
    private HiDPIScalingUtil() {
    }

    /** A 16-pixel icon that has a high-resolution variant (the stand-in uses the plain one). */
    public static class ClcIcon16HiRes extends DefaultClcIcon {
        public ClcIcon16HiRes(String name) {
            super(name);
        }
    }
}
