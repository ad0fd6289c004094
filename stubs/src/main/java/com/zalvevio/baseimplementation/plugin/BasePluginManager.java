// Stand-in for the absent workbench host.
package com.zalvevio.baseimplementation.plugin;

import com.zalvevio.api.base.framework.ProgramInfo;

import java.io.File;

/** Where plug-ins are installed: under the product home. */
public abstract class BasePluginManager {
    public static String getPluginInstallLocation() {
        return ProgramInfo.getProductHomeDir() + File.separator + "plugins";
    }

    /** Plug-ins installed while the program runs. */
    public static String getDynamicPluginInstallLocation() {
        return ProgramInfo.getProductHomeDir() + File.separator + "dynamic_plugins";
    }
}
