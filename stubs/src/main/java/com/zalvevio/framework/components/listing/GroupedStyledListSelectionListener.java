// Stand-in for the absent workbench host.
package com.zalvevio.framework.components.listing;

/** Told when the selected entry of a grouped list changes. */
public interface GroupedStyledListSelectionListener<T> {
    void onEntrySelected(T entry);

    void onNoEntrySelected();
}
