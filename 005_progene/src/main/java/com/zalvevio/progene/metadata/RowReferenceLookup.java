package com.zalvevio.progene.metadata;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowReference;

/**
 * Helper for a UI to look up which row in model rows a view row corresponds to.
 * The completion of a table sort may not be detected, so it is recommended that clients tolerate
 * stale look ups on a best effort basis.
 */
public interface RowReferenceLookup {

    /**
     * @param viewRow
     * @return the row reference associated with the row at the given viewRow index (which may be
     * different than the modelRow), or null
     */
    MetadataRowReference getRowReference(int viewRow);
}
