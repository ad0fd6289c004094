// Stand-in for the absent workbench host.
package com.zalvevio.plugins.actions.pluginaction;

// Installing plug-ins from a plug-in store is not rebuilt.
public abstract class PluginMaintenanceToolbarAction {
    public static boolean isPluginManagerAllowed() {
        return false;
    }
}
