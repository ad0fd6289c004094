// Stand-in for the absent workbench host.
package com.zalvevio.baseimplementation.persistence;

import java.io.File;

// Another installed version of the product, found on this machine.
public class InstalledVersion {
    private final String productId;
    private final String formattedVersion;
    private final File directory;

    public InstalledVersion(String productId, String formattedVersion, File directory) {
        this.productId = productId;
        this.formattedVersion = formattedVersion;
        this.directory = directory;
    }

    public String getProductId() {
        return productId;
    }

    public String getFormattedVersion() {
        return formattedVersion;
    }

    public File getDirectory() {
        return directory;
    }
}
