// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util.clcurl;

/** A data object on the server: clc://server/PATH. */
public class ClcServerObjectUrl extends ClcObjectUrl {
    public static final String PREFIX = "clc://server/";

    public ClcServerObjectUrl(String path) {
        super(PREFIX + path, path);
    }
}
