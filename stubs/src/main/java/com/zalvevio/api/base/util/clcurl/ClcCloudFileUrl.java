// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util.clcurl;

/** A file in cloud storage. */
public class ClcCloudFileUrl extends ClcFileUrl {
    public static final String PREFIX = "clc://cloud/";

    public ClcCloudFileUrl(String path) {
        super(PREFIX + path, path);
    }
}
