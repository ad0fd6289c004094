/*
 * Base for metadata table actions that act on data tied to table rows; it keeps the table editor
 * and element searcher given at construction for subclasses, and passes the table object up to
 * MetadataAbstractAction.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;

abstract class ElementAbstractAction extends MetadataAbstractAction {

    private static final long serialVersionUID = 1L;

    protected final TableWithElementEditor tableWithElementEditor;
    protected final MetadataElementSearcher metadataElementSearcher;

    protected ElementAbstractAction(MetadataTableObject tableObject, TableWithElementEditor tableWithElementEditor, MetadataElementSearcher metadataElementSearcher) {
        super(tableObject);
        this.tableWithElementEditor = tableWithElementEditor;
        this.metadataElementSearcher = metadataElementSearcher;
    }
}
