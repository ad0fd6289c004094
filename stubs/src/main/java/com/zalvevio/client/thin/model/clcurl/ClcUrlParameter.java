// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.clcurl;

public class ClcUrlParameter {
    private final String resourceName;
    private final String clcUrl;

    public ClcUrlParameter(String resourceName, String clcUrl) {
        this.resourceName = resourceName;
        this.clcUrl = clcUrl;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getClcUrl() {
        return clcUrl;
    }
}
