// Stand-in for the absent workbench host.
package com.zalvevio.api.free.framework.workspace;

import com.zalvevio.api.free.framework.currentobject.CurrentObjectsContainer;

/** Holds the current workspace and the current selection source. */
public class WorkspaceManager {
    private Workspace currentWorkspace = new Workspace();
    private CurrentObjectsContainer currentObjectsContainer;

    public Workspace getCurrentWorkspace() {
        return currentWorkspace;
    }

    public void setCurrentWorkspace(Workspace workspace) {
        this.currentWorkspace = workspace;
    }

    /** The navigator or editor holding the current selection; the current navigator if none was set. */
    public CurrentObjectsContainer getCurrentObjectsContainer() {
        return currentObjectsContainer != null ? currentObjectsContainer : currentWorkspace.getCurrentNavigator();
    }

    public void setCurrentObjectsContainer(CurrentObjectsContainer container) {
        this.currentObjectsContainer = container;
    }
}
