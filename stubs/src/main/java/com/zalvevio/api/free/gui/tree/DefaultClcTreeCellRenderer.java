// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.tree;

import javax.swing.tree.DefaultTreeCellRenderer;

/** The workbench's tree cell renderer: a plain DefaultTreeCellRenderer. */
public class DefaultClcTreeCellRenderer extends DefaultTreeCellRenderer {
    private static final long serialVersionUID = 1L;
}
