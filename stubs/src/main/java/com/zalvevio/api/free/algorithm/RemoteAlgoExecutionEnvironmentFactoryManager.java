// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithm;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Keeps which action keys may run on a server, with the server version they need.
public final class RemoteAlgoExecutionEnvironmentFactoryManager {
    private static final Map<String, Double> REGISTERED = new ConcurrentHashMap<>();

    private RemoteAlgoExecutionEnvironmentFactoryManager() {
    }

    public static void registerForRemoteExecution(String classKey, double serverCompatibleVersion, Object factory) {
        REGISTERED.put(classKey, serverCompatibleVersion);
    }

    public static void unregisterForRemoteExecution(String classKey) {
        REGISTERED.remove(classKey);
    }

    public static boolean isRegisteredForRemoteExecution(String classKey) {
        return REGISTERED.containsKey(classKey);
    }
}
