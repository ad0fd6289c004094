// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.icon;

public enum ClcIconSize {
    size16(16), size24(24), size32(32), size48(48);

    private final int pixels;

    ClcIconSize(int pixels) {
        this.pixels = pixels;
    }

    public int getPixels() {
        return pixels;
    }
}
