package com.zalvevio.progene.metadata;

/**
 * Helper providing access to a user's selected rows
 */
public interface RowSelectionSource {

    /**
     * Returns the row that the user has selected, if any, or an indicator of
     * no selection, if there is no selected.
     * <p>
     * The return value should be in descending order to avoid shifts in longer surfaces
     * <p>
     * Any selected row that is not on the current surface is ignored.
     */
    int[] getSelectedRowIndices();
}
