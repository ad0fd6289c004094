// Stand-in for the absent workbench host.
package com.zalvevio.api.free.actions.framework;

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

    /** Describes the plug-in to licence; the stand-in has no plug-in descriptors. */
    public Object getDescriptor() {
        return null;
    }

    public void checkIn() {
    }
}
