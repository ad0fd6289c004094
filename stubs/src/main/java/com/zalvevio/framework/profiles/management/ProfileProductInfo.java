// Stand-in for the absent workbench host.
package com.zalvevio.framework.profiles.management;

// The product (id and version) profiles are made for.
public class ProfileProductInfo {
    private final String productId;
    private final String version;

    public ProfileProductInfo(String productId, String version) {
        this.productId = productId;
        this.version = version;
    }

    public String getProductId() {
        return productId;
    }

    public String getVersion() {
        return version;
    }
}
