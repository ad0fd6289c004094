// Stand-in for the absent workbench host.
package com.zalvevio.plugins.actions;

import com.zalvevio.api.free.actions.framework.ActionGroup;

public abstract class FinderAction {
    // The menu path of a group, e.g. "Toolbox > Alignments and Trees".
    public static String getPath(ActionGroup group) {
        StringBuilder sb = new StringBuilder();
        for (ActionGroup g = group; g != null; g = g.getParentGroup()) {
            sb.insert(0, sb.length() == 0 ? g.getName() : g.getName() + " > ");
        }
        return sb.toString();
    }
}
