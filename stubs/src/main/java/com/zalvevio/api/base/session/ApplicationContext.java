// Stand-in for the absent workbench host.
package com.zalvevio.api.base.session;

public abstract class ApplicationContext {
    // Debug-only features stay off.
    public static final boolean DEBUGMODE = false;
    // The loader of the plug-ins' classes (one class path here).
    public static final ClassLoader PLUGIN_CLASS_LOADER = ApplicationContext.class.getClassLoader();
}
