// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes;

public class ClcObjectListenerAdapter implements ClcObjectListener {
    @Override
    public void objectChanged(ClcObject object) {
    }

    @Override
    public void dirtyChanged(ClcObject object, boolean newDirtyValue) {
    }
}
