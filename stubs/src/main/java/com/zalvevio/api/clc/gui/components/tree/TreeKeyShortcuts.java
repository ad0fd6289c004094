// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.components.tree;

import java.awt.event.KeyEvent;

/** The keys that expand and collapse tree nodes. */
public final class TreeKeyShortcuts {
    private TreeKeyShortcuts() {
    }

    public static boolean isExpand(KeyEvent e) {
        return e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_ADD;
    }

    public static boolean isCollapse(KeyEvent e) {
        return e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_SUBTRACT;
    }
}
