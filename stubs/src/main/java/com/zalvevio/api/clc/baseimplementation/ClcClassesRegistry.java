// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.baseimplementation;

import com.zalvevio.api.free.datatypes.ClcObject;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** The data types the workbench knows. */
public class ClcClassesRegistry {
    private final Set<Class<? extends ClcObject>> classes = new LinkedHashSet<>();

    public synchronized void register(Class<? extends ClcObject> type) {
        classes.add(type);
    }

    public synchronized Collection<Class<? extends ClcObject>> getClcObjectClasses() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(classes));
    }
}
