// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.metadata;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowReference;

/** Search expressions for data associated with metadata rows. */
public abstract class MetadataAssociationSearchTools {
    /** The prefix of the expression that finds the elements associated with a row. */
    public static final String ASSOCIATED_WITH_ROW = "metadata_association:";

    public static String createSearchExpressionForRow(MetadataRowReference rowReference) {
        return ASSOCIATED_WITH_ROW + rowReference.asString();
    }
}
