// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util.clcurl;

/** A file on this computer. */
public class ClcLocalFileUrl extends ClcFileUrl {
    public static final String PREFIX = "file://";

    public ClcLocalFileUrl(String path) {
        super(PREFIX + path, path);
    }
}
