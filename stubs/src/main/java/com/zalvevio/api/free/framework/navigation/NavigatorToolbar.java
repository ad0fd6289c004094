// Stand-in for the absent workbench host.
package com.zalvevio.api.free.framework.navigation;

import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ClcAction;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JToolBar;

/** A small toolbar of action buttons. */
public class NavigatorToolbar extends JToolBar {
    private static final long serialVersionUID = 1L;

    public NavigatorToolbar() {
        setFloatable(false);
    }

    public void addAction(ClcAction action) {
        JButton b = new JButton(action);
        b.setHideActionText(action.getIcon() != null);
        add(b);
    }

    public void addActionGroup(ActionGroup group) {
        for (ClcAction action : group.getContainedActions()) {
            addAction(action);
        }
    }

    public void addFiller() {
        add(Box.createHorizontalGlue());
    }
}
