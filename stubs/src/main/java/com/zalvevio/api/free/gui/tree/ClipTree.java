// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.tree;

import com.zalvevio.api.free.actions.framework.toolbar.ClipComponent;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/** A tree that takes part in copy/cut/paste. */
public abstract class ClipTree extends JTree implements ClipComponent {
    private static final long serialVersionUID = 1L;

    protected final WorkbenchManager manager;

    protected ClipTree(WorkbenchManager manager, TreeModel model) {
        super(model);
        this.manager = manager;
    }
}
