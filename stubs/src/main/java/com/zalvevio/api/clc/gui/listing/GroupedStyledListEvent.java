// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.listing;

import com.zalvevio.api.base.math.misc.Pair;

import java.util.Collection;

/** Entries added (with their group), deleted and changed in a grouped list. */
public interface GroupedStyledListEvent<T, U> {
    Collection<Pair<T, U>> getAddedEntries();

    Collection<U> getDeletedEntries();

    Collection<U> getChangedEntries();
}
