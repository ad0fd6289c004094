// Stand-in for the absent workbench host.
package com.zalvevio.api.free.workbench;

/** A plug-in's start-up hook: the host creates it and calls init once with the workbench. */
public abstract class PluginInitializer {
    private WorkbenchManager manager;

    /** Called by the host (launcher): keeps the manager, then runs init. */
    public final void initPlugin(WorkbenchManager manager) {
        this.manager = manager;
        init(manager);
    }

    protected abstract void init(WorkbenchManager manager);

    public WorkbenchManager getManager() {
        return manager;
    }

    public abstract String getClassKey();

    public abstract double getVersion();
}
