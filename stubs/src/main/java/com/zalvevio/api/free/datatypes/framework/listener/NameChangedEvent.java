// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.framework.listener;

public class NameChangedEvent extends ObjectEvent {
    private final String oldName;

    public NameChangedEvent(Object object, String oldName) {
        super(object);
        this.oldName = oldName;
    }

    public String getOldName() {
        return oldName;
    }
}
