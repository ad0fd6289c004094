// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.location;

import java.io.File;

/** Where the workbench keeps its files (under the user's home, "progene.home" to change). */
public final class LocationManagerFactory {
    private static final LocationManagerFactory INSTANCE = new LocationManagerFactory();
    private final File base = new File(System.getProperty("progene.home", System.getProperty("user.home") + File.separator + ".progene"));

    private LocationManagerFactory() {
    }

    public static LocationManagerFactory getInstance() {
        return INSTANCE;
    }

    private String dir(String name) {
        File d = new File(base, name);
        d.mkdirs();
        return d.getAbsolutePath();
    }

    public String getProfilesLocation() {
        return dir("profiles");
    }

    public String getWorkflowLocation() {
        return dir("workflows");
    }
}
