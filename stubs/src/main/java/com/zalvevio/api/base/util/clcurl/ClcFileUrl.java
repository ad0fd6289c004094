// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util.clcurl;

/** An address of a file (local, on a server or in the cloud); the resource is its path. */
public abstract class ClcFileUrl extends ClcUrl<String> {
    private final String path;

    protected ClcFileUrl(String url, String path) {
        super(url);
        this.path = path;
    }

    /** The file url in the text. */
    public static ClcFileUrl valueOf(String url) throws InvalidClcUrlException {
        return ClcUrlFactory.castToFileUrl(ClcUrlFactory.createClcUrl(url));
    }

    @Override
    public String getResource() {
        return path;
    }

    /** The last part of the path. */
    public String getName() {
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        int i = Math.max(p.lastIndexOf('/'), p.lastIndexOf('\\'));
        return i < 0 ? p : p.substring(i + 1);
    }
}
