// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.project;

import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// A folder of the data tree, as an object; holds the objects and subfolders put in it.
public class FolderObject extends ClcObject {
    private final PersistenceContainer container;
    private final List<ClcObject> contents = new ArrayList<>();

    public FolderObject(String name, PersistenceContainer container) {
        super(name);
        this.container = container;
    }

    public PersistenceContainer getPersistenceContainer() {
        return container;
    }

    // puts an object or subfolder in this folder, after those already in it
    public void add(ClcObject object) {
        contents.add(object);
    }

    @Override
    public List<? extends ClcObject> getContainedObjects() {
        return Collections.unmodifiableList(contents);
    }

    @Override
    public FolderObject createObject() {
        FolderObject copy = copyBaseInto(new FolderObject(getName(), container));
        copy.contents.addAll(contents);
        return copy;
    }
}
