// Stand-in for the absent workbench host.
package com.zalvevio.plugins.actions;

import com.zalvevio.api.free.actions.framework.ClcAction;

import java.awt.event.ActionEvent;

/** "Find in Navigation Area" of an editor's context menu: selects the edited objects in the navigator. */
public class FindObjectAction extends ClcAction {
    private static final long serialVersionUID = 1L;

    @Override
    public boolean appliesTo(Class<?>[] typeList) {
        return typeList != null && typeList.length > 0;
    }

    @Override
    protected void execute(ActionEvent e) {
        // The stand-in workbench has no navigation tree to select in.
    }

    @Override
    public String getName() {
        return "Find in Navigation Area";
    }

    @Override
    public String getClassKey() {
        return "find_object_action";
    }
}
