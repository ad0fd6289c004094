package com.zalvevio.progene.workflow.execution.refdata;

import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.progene.base.workflow.reference.WorkflowReferencePersistenceFacade;

import java.util.List;

/**
 * Representation and utility functionality for reference element URLs.
 *
 */
public class ReferenceElementUrl {

    private static final String PATH_PREFIX = "CLC_References/";

    private final String url;
    private final String path;

    private final String organism;
    private final String location;
    private final String version;
    private final String name;

    private ReferenceElementUrl(String url) throws IllegalArgumentException {
        if (url == null) {
            throw new IllegalArgumentException("URL cannot be null");
        }
        // The URL is validated before it is parsed, so malformed input fails with
        // IllegalArgumentException.
        if (!WorkflowReferencePersistenceFacade.isReferenceUrl(url)) {
            throw new IllegalArgumentException("URL is not a valid reference URL: " + url);
        }

        this.url = url;

        // The path keeps everything from the prefix on; any URL without the server form is treated
        // as local.
        if (url.startsWith("clc://server/" + PATH_PREFIX)) {
            this.path = url.replace("clc://server/" + PATH_PREFIX, PATH_PREFIX);
        }
        else {
            this.path = url.replace("clc://local/" + PATH_PREFIX, PATH_PREFIX);
        }

        List<String> split = StringTools.splitAsList(url, '/');
        if (split.size() != 8) {
            throw new IllegalArgumentException("Unexpected reference URL: " + url);
        }

        this.organism = split.get(4);
        this.location = split.get(5);
        this.version = split.get(6);
        this.name = split.get(7);
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public String getOrganism() {
        return organism;
    }

    public String getLocation() {
        return location;
    }

    public String getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return url;
    }

    /**
     * Creates a new URL representation from the specified URL.
     * @param url URL to use.
     * @return URL representation object.
     * @throws IllegalArgumentException If the URL is not valid or not a URL for a reference data set.
     */
    public static ReferenceElementUrl fromUrl(String url) throws IllegalArgumentException {
        return new ReferenceElementUrl(url);
    }

    /**
     * Creates a new URL representation from the specified workflow "path". A path is just a URL without protocol prefix
     * (as it is usually seen in XML files).
     * @param path Path to use.
     * @return URL representation object.
     * @throws IllegalArgumentException If the path is not valid or not a path to a reference data set.
     */
    public static ReferenceElementUrl fromPath(String path) throws IllegalArgumentException {
        // The path must not be null.
        if (!path.startsWith(PATH_PREFIX)) {
            throw new IllegalArgumentException("Path does not point to reference data: " + path);
        }
        // A path has no protocol, so it always becomes a server URL.
        String url = path.replace(PATH_PREFIX, "clc://server/" + PATH_PREFIX);
        return fromUrl(url);
    }
}
