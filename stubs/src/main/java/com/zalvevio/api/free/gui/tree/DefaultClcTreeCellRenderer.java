// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.tree;

public abstract class DefaultClcTreeCellRenderer {
}
