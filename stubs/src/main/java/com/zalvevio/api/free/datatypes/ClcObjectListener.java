// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes;

public interface ClcObjectListener {
    void objectChanged(ClcObject object);

    void dirtyChanged(ClcObject object, boolean newDirtyValue);
}
