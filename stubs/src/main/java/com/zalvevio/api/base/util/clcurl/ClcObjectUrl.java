// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util.clcurl;

/** An address of a stored data object; the resource is its path below the location. */
public abstract class ClcObjectUrl extends ClcUrl<String> {
    private final String path;

    protected ClcObjectUrl(String url, String path) {
        super(url);
        this.path = path;
    }

    /** The object url in the text. */
    public static ClcObjectUrl valueOf(String url) throws InvalidClcUrlException {
        ClcUrl<?> u = ClcUrlFactory.createClcUrl(url);
        if (!(u instanceof ClcObjectUrl)) {
            throw new InvalidClcUrlException("Not a data object url: " + url);
        }
        return (ClcObjectUrl) u;
    }

    @Override
    public String getResource() {
        return path;
    }
}
