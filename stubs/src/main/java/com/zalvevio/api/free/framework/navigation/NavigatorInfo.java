// Stand-in for the absent workbench host.
package com.zalvevio.api.free.framework.navigation;

import com.zalvevio.api.free.framework.workspace.Workspace;

/** A navigator together with the workspace it belongs to. */
public class NavigatorInfo {
    private final Workspace workspace;
    private final Navigator navigator;

    public NavigatorInfo(Workspace workspace, Navigator navigator) {
        this.workspace = workspace;
        this.navigator = navigator;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public Navigator getNavigator() {
        return navigator;
    }
}
