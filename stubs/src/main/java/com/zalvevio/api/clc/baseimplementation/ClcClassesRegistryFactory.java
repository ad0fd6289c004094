// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.baseimplementation;

public final class ClcClassesRegistryFactory {
    private static final ClcClassesRegistry INSTANCE = new ClcClassesRegistry();

    private ClcClassesRegistryFactory() {
    }

    public static ClcClassesRegistry getInstance() {
        return INSTANCE;
    }
}
