// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.report;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** For tools whose reports can be combined: the local (non-remote) action to run for an algorithm. */
public final class CombinableNonRemoteActionRegistry {
    private static final Map<String, String> ACTIONS = new ConcurrentHashMap<>();

    private CombinableNonRemoteActionRegistry() {
    }

    public static void register(String algoClassKey, String actionClassKey) {
        ACTIONS.put(algoClassKey, actionClassKey);
    }

    public static String getActionClassKeyForAlgo(String algoClassKey) {
        return ACTIONS.get(algoClassKey);
    }
}
