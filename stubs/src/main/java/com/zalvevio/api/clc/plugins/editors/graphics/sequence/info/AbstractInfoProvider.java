// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.info;

import com.zalvevio.api.free.workbench.WorkbenchManager;
import java.awt.Component;

/** Base of info providers: a manager and a model. */
public abstract class AbstractInfoProvider<M> implements InfoProvider {
    private final WorkbenchManager manager;
    protected final M infoProviderModel;

    protected AbstractInfoProvider(WorkbenchManager manager, M infoProviderModel) {
        this.manager = manager;
        this.infoProviderModel = infoProviderModel;
    }

    public WorkbenchManager getManager() {
        return manager;
    }

    public M getInfoProviderModel() {
        return infoProviderModel;
    }

    @Override
    public String getToolTipText() {
        return null;
    }

    /** The settings panel shown in the side panel; none by default. */
    @Override
    public Component getGraphComponent() {
        return null;
    }
}
