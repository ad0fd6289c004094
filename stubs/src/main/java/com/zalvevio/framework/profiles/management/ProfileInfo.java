// Stand-in for the absent workbench host.
package com.zalvevio.framework.profiles.management;

import java.io.File;

// One settings profile: a folder <profiles>/<name>/ holding its settings folder.
public class ProfileInfo {
    private final String name;
    private final String productId;
    private final File localLocation;

    public ProfileInfo(String name, String productId, File localLocation) {
        this.name = name;
        this.productId = productId;
        this.localLocation = localLocation;
    }

    public String getName() {
        return name;
    }

    public String getProductId() {
        return productId;
    }

    // The profile's settings folder.
    public String getLocalLocation() {
        return localLocation.getPath();
    }

    // Profiles here are local only, never synchronised with a server.
    public boolean isSynced() {
        return false;
    }

    // The same profile: same name, product and folder.
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ProfileInfo)) {
            return false;
        }
        ProfileInfo p = (ProfileInfo) o;
        return name.equals(p.name) && productId.equals(p.productId) && localLocation.equals(p.localLocation);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(name, productId, localLocation);
    }
}
