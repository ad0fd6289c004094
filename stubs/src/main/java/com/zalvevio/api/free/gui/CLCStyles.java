// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui;

import java.awt.Color;
import java.awt.Font;

/** The workbench's shared colours and fonts. */
public abstract class CLCStyles {
    public static final Color COLOR_BASE = new Color(0x3b, 0x6e, 0xa5);
    public static final Color COLOR_ERROR = new Color(0xc0, 0x20, 0x20);
    public static final Color COLOR_LINE = new Color(0xc8, 0xc8, 0xc8);
    public static final Color COLOR_TABLE_BACKGROUND_1 = Color.WHITE;
    public static final Color COLOR_TABLE_BACKGROUND_2 = new Color(0xf0, 0xf4, 0xf8);
    public static final Color COLOR_TABLE_SELECTED = new Color(0xb8, 0xcf, 0xe5);
    public static final Color COLOR_TABLE_SELECTED_INACTIVE = new Color(0xd8, 0xd8, 0xd8);
    public static final Font FONT_SMALL = new Font(Font.SANS_SERIF, Font.PLAIN, 10);

    private CLCStyles() {
    }
}
