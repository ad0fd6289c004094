// Stand-in for the absent workbench host.
package com.zalvevio.api.free.workbench;

import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.free.actions.framework.ClcAction;

import java.util.Comparator;

/** The default order of tools in a group: actions by preferred menu location, then all by name. */
public final class WorkflowActionPluginOrderer implements Comparator<ClcPlugin> {
    public static final WorkflowActionPluginOrderer INSTANCE = new WorkflowActionPluginOrderer();

    private WorkflowActionPluginOrderer() {
    }

    @Override
    public int compare(ClcPlugin p1, ClcPlugin p2) {
        int l1 = p1 instanceof ClcAction ? ((ClcAction) p1).getPreferredMenuLocation() : Integer.MAX_VALUE;
        int l2 = p2 instanceof ClcAction ? ((ClcAction) p2).getPreferredMenuLocation() : Integer.MAX_VALUE;
        if (l1 != l2) {
            return Integer.compare(l1, l2);
        }
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(p1.getName()), String.valueOf(p2.getName()));
    }
}
