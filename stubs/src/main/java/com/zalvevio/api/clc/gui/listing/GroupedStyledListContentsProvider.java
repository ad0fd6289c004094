// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.listing;

import java.util.List;

/** The groups of a grouped list and the entries of each. */
public interface GroupedStyledListContentsProvider<T, U> {
    List<? extends T> getGroups();

    List<? extends U> getEntries(T group);

    /** True when the groups are not to be shown as headers. */
    boolean isSingletonGroup();
}
