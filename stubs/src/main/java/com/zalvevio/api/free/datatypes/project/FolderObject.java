// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.project;

import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.free.datatypes.ClcObject;

// A folder of the data tree, as an object.
public class FolderObject extends ClcObject {
    private final PersistenceContainer container;

    public FolderObject(String name, PersistenceContainer container) {
        super(name);
        this.container = container;
    }

    public PersistenceContainer getPersistenceContainer() {
        return container;
    }

    @Override
    public FolderObject createObject() {
        return copyBaseInto(new FolderObject(getName(), container));
    }
}
