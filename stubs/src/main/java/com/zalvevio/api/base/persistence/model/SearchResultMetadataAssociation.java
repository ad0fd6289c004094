// Stand-in for the absent workbench host.
package com.zalvevio.api.base.persistence.model;

/** A metadata row an element is associated with, and the role. */
public class SearchResultMetadataAssociation {
    public final String rowReference;
    public final String role;

    public SearchResultMetadataAssociation(String rowReference, String role) {
        this.rowReference = rowReference;
        this.role = role;
    }
}
