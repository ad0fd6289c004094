// Stand-in for the absent workbench host.
package com.zalvevio.api.free.workbench;

import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.ArrayList;
import java.util.List;

/** Keeps the objects recently used, most recent first. */
public class RecentItemsManager {
    public enum ItemUser {
        ACTION
    }

    private final List<ClcObject> items = new ArrayList<>();

    public synchronized void insertStructure(ClcObject object, ItemUser user) {
        items.remove(object);
        items.add(0, object);
    }

    public synchronized List<ClcObject> getItems() {
        return new ArrayList<>(items);
    }
}
