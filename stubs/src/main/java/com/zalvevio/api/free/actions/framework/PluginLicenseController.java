// Stand-in for the absent workbench host.
package com.zalvevio.api.free.actions.framework;

import com.zalvevio.api.base.framework.ClcPlugin;

/** The licence held for a licensed action. The stand-in holds none: check-in releases nothing. */
public class PluginLicenseController {
    private final ClcAction action;

    public PluginLicenseController(ClcAction action) {
        this.action = action;
    }

    public String getLicenseName() {
        return action.getClassKey();
    }

    public String getPluginName() {
        return action.getName();
    }

    /** Describes what is to be licensed: the licensed action (its class key and name). */
    public ClcPlugin getDescriptor() {
        return action;
    }

    public void checkIn() {
    }
}
