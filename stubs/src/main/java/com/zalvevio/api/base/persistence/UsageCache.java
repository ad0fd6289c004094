// Stand-in for the absent workbench host.
package com.zalvevio.api.base.persistence;

import com.zalvevio.api.base.persistence.model.PersistenceModel;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/** Which locations have objects open in use. */
public final class UsageCache {
    private static final UsageCache INSTANCE = new UsageCache();
    private final Set<PersistenceModel> inUse = Collections.newSetFromMap(new IdentityHashMap<>());

    private UsageCache() {
    }

    public static UsageCache getInstance() {
        return INSTANCE;
    }

    public synchronized void setObjectsInUse(PersistenceModel model, boolean used) {
        if (used) {
            inUse.add(model);
        } else {
            inUse.remove(model);
        }
    }

    public synchronized boolean objectsInUse(PersistenceModel model) {
        return inUse.contains(model);
    }
}
