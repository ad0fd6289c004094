/*
 * Declares a table that can be cleared, marked updated, and fed elements either as a search result
 * with row key and value or as an external row reference.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.persistence.model.SearchResult;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowExternalReference;

interface TableWithElements {

    public void clear();
    public void setUpdated();
    
    public void addElement(SearchResult element, String rowKey, Object value);
    public void addElement(MetadataRowExternalReference reference);

}
