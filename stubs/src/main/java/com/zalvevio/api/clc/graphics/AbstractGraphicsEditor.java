// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.graphics;

import java.awt.Cursor;

/** The workbench's graphics editor base (not rebuilt); its mouse-mode cursors. */
public abstract class AbstractGraphicsEditor {
    public static final Cursor grabCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
    public static final Cursor panCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    public static final Cursor zoomInCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    public static final Cursor zoomOutCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
}
