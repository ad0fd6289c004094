// Stand-in for the absent workbench host.
package com.zalvevio.api.extapp;

import com.zalvevio.api.free.workbench.WorkbenchManager;
import java.lang.reflect.InvocationTargetException;

// Finds the plug-in's manager class and calls its static getInstance(WorkbenchManager).
public abstract class ExternalApplicationsActionManagerFactory {
    public static final String IMPLEMENTATION = "com.zalvevio.progene.extapp.actions.ExternalApplicationsActionManagerDefault";

    public static ExternalApplicationsActionManager getInstance(WorkbenchManager manager) throws InstantiationException,
            IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException,
            SecurityException, ClassNotFoundException {
        Class<?> c = Class.forName(IMPLEMENTATION);
        return (ExternalApplicationsActionManager) c.getMethod("getInstance", WorkbenchManager.class).invoke(null, manager);
    }
}
