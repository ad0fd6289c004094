// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import javax.swing.JPopupMenu;

/** The workbench's popup menu: a plain JPopupMenu. */
public class ClcPopupMenu extends JPopupMenu {
    private static final long serialVersionUID = 1L;
}
