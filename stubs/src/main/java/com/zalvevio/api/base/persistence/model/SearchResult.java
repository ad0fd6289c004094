// Stand-in for the absent workbench host.
package com.zalvevio.api.base.persistence.model;

import java.util.ArrayList;
import java.util.List;

/** One hit of a search in a data location. */
public class SearchResult {
    public final String id;
    public final String name;
    public final String path;
    public final List<SearchResultMetadataAssociation> metadataAssociations = new ArrayList<>();

    public SearchResult(String id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }
}
