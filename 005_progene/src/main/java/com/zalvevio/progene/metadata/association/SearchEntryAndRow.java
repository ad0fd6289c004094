/*
 * Pairs one search hit with the metadata row whose query found it. It is the default result type
 * of AssociatedObjectsSearcher, and AssociationInheritor uses the row to look up the target row
 * and the hit's role.
 */
package com.zalvevio.progene.metadata.association;

import com.zalvevio.api.base.persistence.model.SearchResult;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowReference;

public class SearchEntryAndRow {
    private final com.zalvevio.api.base.persistence.model.SearchResult entry;
    private final MetadataRowReference rowReference;

    public SearchEntryAndRow(com.zalvevio.api.base.persistence.model.SearchResult entry, MetadataRowReference rowReference) {
        this.entry = entry;
        this.rowReference = rowReference;
    }

    public com.zalvevio.api.base.persistence.model.SearchResult getEntry() {
        return entry;
    }

    public MetadataRowReference getRowReference() {
        return rowReference;
    }
}
