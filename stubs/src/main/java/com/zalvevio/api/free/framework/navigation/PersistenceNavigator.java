// Stand-in for the absent workbench host.
package com.zalvevio.api.free.framework.navigation;

import com.zalvevio.api.base.persistence.model.PersistenceModel;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.ArrayList;
import java.util.List;

/** The navigator over the data locations (folders and elements). */
public abstract class PersistenceNavigator extends Navigator {
    /** The data location of the first selected object; null when nothing is selected. */
    public PersistenceModel getCurrentPersistenceModel() {
        ClcObject[] current = getCurrentObjects();
        return current == null || current.length == 0 || current[0] == null ? null : current[0].getPersistenceModel();
    }

    /** Expands and selects the elements with these ids; returns the ids not found. */
    public List<String> expandIds(List<String> ids) {
        return new ArrayList<>(ids);
    }
}
