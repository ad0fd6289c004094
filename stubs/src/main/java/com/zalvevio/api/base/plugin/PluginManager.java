// Stand-in for the absent workbench host.
package com.zalvevio.api.base.plugin;

import com.zalvevio.api.base.framework.installables.InstallableDescriptor;

import java.util.ArrayList;
import java.util.List;

/** Keeps the installed plug-ins. */
public class PluginManager {
    private final List<InstallableDescriptor> installed = new ArrayList<>();
    private final List<InstallableDescriptor> dynamic = new ArrayList<>();

    public void addInstalledPlugin(InstallableDescriptor d) {
        installed.add(d);
    }

    public void addDynamicPlugin(InstallableDescriptor d) {
        dynamic.add(d);
    }

    public List<InstallableDescriptor> getInstalledPlugins() {
        return new ArrayList<>(installed);
    }

    public List<InstallableDescriptor> getDynamicPlugins() {
        return new ArrayList<>(dynamic);
    }

    public boolean isPluginInstalled(String id) {
        for (InstallableDescriptor d : installed) {
            if (id != null && id.equals(d.getId())) {
                return true;
            }
        }
        for (InstallableDescriptor d : dynamic) {
            if (id != null && id.equals(d.getId())) {
                return true;
            }
        }
        return false;
    }
}
