package com.zalvevio.progene.metadata;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowReference;

/**
 * A helper for {@link TableWithElementEditor} for updating the element editor with
 * associated elements. The element editor is the lower half of the layout,
 * where the objects associated to the rows are listed.
 *
 */
interface MetadataElementSearcher {
    /**
     * Clears the element editor and shows the associated objects corresponding
     * to the currently selected rows.
     */
    void findElementsForSelectedRows();

    /**
     * True when at least one stored object is associated with the row. The implementation answers
     * false when the search fails.
     */
    boolean hasAssociatedData(MetadataRowReference rowRef);

    /**
     * Clears the element editor and selects no objects.
     */
    void clear();

    /**
     * The elements displayed in the element editor are still associated with
     * the selected rows, but outdated. Clears the element editor and updates
     * it with the current associations.
     */
    void refresh();
}
