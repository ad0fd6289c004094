// Stand-in for the absent workbench host.
package com.zalvevio.api.base.framework.installables;

import java.util.Properties;

/** An installable described by properties (id, name, rootdir, version). */
public class BasicDescriptor implements InstallableDescriptor {
    private final Properties properties;

    public BasicDescriptor(Properties properties) {
        this.properties = properties;
    }

    @Override
    public String getId() {
        return properties.getProperty("id");
    }

    @Override
    public String getName() {
        return properties.getProperty("name");
    }

    @Override
    public String getRootDir() {
        return properties.getProperty("rootdir");
    }

    public String getVersion() {
        return properties.getProperty("version");
    }
}
