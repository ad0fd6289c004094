// Stand-in for the absent workbench host.
package com.zalvevio.api.free.framework.navigation;

import java.util.ArrayList;
import java.util.List;

/** The navigator over the data locations (folders and elements). */
public abstract class PersistenceNavigator extends Navigator {
    /** Expands and selects the elements with these ids; returns the ids not found. */
    public List<String> expandIds(List<String> ids) {
        return new ArrayList<>(ids);
    }
}
