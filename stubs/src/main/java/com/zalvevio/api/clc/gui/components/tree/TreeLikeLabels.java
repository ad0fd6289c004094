// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.components.tree;

/** Captions that look like tree rows in a flat list. */
public final class TreeLikeLabels {
    private TreeLikeLabels() {
    }

    private static String indent(int depth) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            b.append("    ");
        }
        return b.toString();
    }

    public static String formatNodeCaptionExpanded(String text, int depth) {
        return indent(depth) + "\u25BE " + text;
    }

    public static String formatNodeCaptionCollapsed(String text, int depth) {
        return indent(depth) + "\u25B8 " + text;
    }

    public static String formatNodeCaption(String text, int depth) {
        return indent(depth) + "  " + text;
    }
}
