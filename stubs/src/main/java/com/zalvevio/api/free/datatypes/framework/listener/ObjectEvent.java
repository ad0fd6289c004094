// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.framework.listener;

public class ObjectEvent {
    private final Object object;

    protected ObjectEvent() {
        this(null);
    }

    public ObjectEvent(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
