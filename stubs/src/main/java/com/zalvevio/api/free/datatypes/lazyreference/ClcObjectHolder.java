// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.lazyreference;

import com.zalvevio.api.free.datatypes.ClcObject;

// Holds a reference to an object (loaded at once here).
public class ClcObjectHolder {
    private final ClcObject object;

    public ClcObjectHolder(ClcObject object) {
        this.object = object;
    }

    public ClcObject getObject() {
        return object;
    }

    public String getSubType() {
        return object == null ? null : object.getClass().getName();
    }
}
