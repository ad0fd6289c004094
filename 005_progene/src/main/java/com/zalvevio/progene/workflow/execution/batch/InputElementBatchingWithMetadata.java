/*
 * Batching of an input element driven by a metadata value source. Two such batchings are the same
 * when MetadataValueSource.areSame says their sources are.
 */
package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.progene.base.workflow.metadata.MetadataValueSource;

class InputElementBatchingWithMetadata extends InputElementBatching
{
    private final MetadataValueSource metadataValueSource;


    public InputElementBatchingWithMetadata ( MetadataValueSource metadataValueSource )
    {
        this.metadataValueSource = metadataValueSource;
    }


    public MetadataValueSource getMetadataValueSource ()
    {
        return metadataValueSource;
    }


    @Override
    protected boolean isSameAsWhenSameClass ( InputElementBatching that )
    {
        // The cast holds because isSameAs calls this only after checking that both classes match.
        InputElementBatchingWithMetadata thatCast = (InputElementBatchingWithMetadata)that;
        return MetadataValueSource.areSame( metadataValueSource, thatCast.metadataValueSource );
    }
}
