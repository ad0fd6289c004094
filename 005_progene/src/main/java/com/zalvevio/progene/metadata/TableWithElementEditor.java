package com.zalvevio.progene.metadata;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowReference;

import java.util.Set;

/**
 * @ugprotected
 * @exclude
 */
interface TableWithElementEditor {

    public boolean showsElements();
    public void setShowsElements(boolean showsElements);

    /**
     * @ugprotected
     * @param types the object types to restrict, or null to remove the restriction
     */
    public void setCurrentObjectTypes(Class<?>[] types);

    public TableWithElements getElementEditor();

    /**
     * @return an external reference to the currently selected row, if one exists; else null
     */
    public MetadataRowReference rowReferenceAt(int row);

    /**
     * @param reference
     * @return the key value for the row with given reference, or null if the reference
     * is not in the table
     */
    public Object keyValueFor(MetadataRowReference reference);

    /**
     * Selected rows as model indices rather than view indices, so membership checks do not depend
     * on the current sort; a Set holds each row once.
     */
    public Set<Integer> getSelectedModelRowsAsSet();

    int getSelectedRowCount();

}
