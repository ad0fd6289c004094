// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.project;

import com.zalvevio.api.base.persistence.model.PersistenceContainer;

// The top folder of a data location.
public class LocationObject extends FolderObject {
    public LocationObject(String name, PersistenceContainer container) {
        super(name, container);
    }

    @Override
    public LocationObject createObject() {
        return copyBaseInto(new LocationObject(getName(), getPersistenceContainer()));
    }
}
