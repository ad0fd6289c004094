// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workbench;

import com.zalvevio.api.progene.algorithms.ProgeneAlgorithmFactory;

// The plug-in sets its factory manager at start (ProgenePluginInitializer); the host hands it out.
public abstract class ProgeneFactoryManager {
    private static ProgeneFactoryManager instance;

    public static synchronized void setInstance(ProgeneFactoryManager manager) {
        instance = manager;
    }

    public static synchronized ProgeneFactoryManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("no ProgeneFactoryManager set; the plug-in initializer sets it");
        }
        return instance;
    }

    public abstract ProgeneAlgorithmFactory getAlgorithmFactory();
}
