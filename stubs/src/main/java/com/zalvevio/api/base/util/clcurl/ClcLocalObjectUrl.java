// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util.clcurl;

/** A data object in a local location: clc://local/LOCATION-ID/PATH. */
public class ClcLocalObjectUrl extends ClcObjectUrl {
    public static final String PREFIX = "clc://local/";
    private final String locationId;

    public ClcLocalObjectUrl(String locationId, String path) {
        super(PREFIX + locationId + "/" + path, path);
        this.locationId = locationId;
    }

    public String getLocationId() {
        return locationId;
    }
}
