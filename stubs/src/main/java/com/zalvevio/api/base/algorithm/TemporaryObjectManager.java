// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm;

import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.ArrayList;
import java.util.List;

/** Keeps objects made for a task until they are disposed of. */
public class TemporaryObjectManager {
    private final List<ClcObject> objects = new ArrayList<>();

    public synchronized void registerClcObject(ClcObject object) {
        objects.add(object);
    }

    public synchronized void deregisterClcObject(ClcObject object) {
        objects.remove(object);
    }

    /** Forgets all registered objects. */
    public synchronized void disposeAll() {
        objects.clear();
    }
}
