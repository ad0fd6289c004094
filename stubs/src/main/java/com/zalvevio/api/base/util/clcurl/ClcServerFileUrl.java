// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util.clcurl;

/** A file on the server. */
public class ClcServerFileUrl extends ClcFileUrl {
    public static final String PREFIX = "clc://serverfile/";

    public ClcServerFileUrl(String path) {
        super(PREFIX + path, path);
    }
}
