// Stand-in for the absent workbench host.
package com.zalvevio.api.base.framework.installables;

/** An installed plug-in or other installable. */
public interface InstallableDescriptor {
    String getId();

    String getName();

    /** The folder it is installed in. */
    String getRootDir();
}
