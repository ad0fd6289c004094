// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model;

public class ServerInformation {
    private final String productId;
    private final boolean binaryUploadAllowed;

    public ServerInformation(String productId, boolean binaryUploadAllowed) {
        this.productId = productId;
        this.binaryUploadAllowed = binaryUploadAllowed;
    }

    public String getProductId() {
        return productId;
    }

    public boolean isBinaryUploadAllowed() {
        return binaryUploadAllowed;
    }
}
