// Stand-in for the absent workbench host.
package com.zalvevio.api.free.framework.preferences;

import com.zalvevio.api.free.workbench.WorkbenchManager;

import javax.swing.JComponent;
import java.io.Serializable;

/** A plug-in page of the preferences dialog. */
public abstract class PreferencePlugin {
    private WorkbenchManager manager;

    public void init(WorkbenchManager manager) {
        this.manager = manager;
    }

    public WorkbenchManager getManager() {
        return manager;
    }

    public abstract double getVersion();

    public abstract String getClassKey();

    public abstract String getName();

    public abstract Serializable getPreferences();

    public abstract void setPreferences(Serializable preferences);

    public abstract JComponent getPreferenceView();

    public abstract void updateUI();

    public abstract PreferenceGroup getGroup();

    public abstract boolean savePreferences();
}
