// Stand-in for the absent workbench host.
package com.zalvevio.api.structure.viewer.editors;

import java.awt.Color;

// How atoms are coloured: by a fixed scheme or one custom colour.
public class ColorScheme {
    public static final ColorScheme ELEMENT = new ColorScheme("Element", null);
    public static final ColorScheme TEMPERATURE = new ColorScheme("Temperature", null);
    private final String name;
    private final Color color;

    private ColorScheme(String name, Color color) {
        this.name = name;
        this.color = color;
    }

    public static ColorScheme createCustom(Color color) {
        return new ColorScheme("Custom", color);
    }

    public String getName() {
        return name;
    }

    public Color getColor() {
        return color;
    }
}
