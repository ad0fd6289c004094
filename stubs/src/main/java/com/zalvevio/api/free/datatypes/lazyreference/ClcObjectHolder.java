// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.lazyreference;

import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.free.datatypes.ClcObject;

import javax.swing.Icon;

// Holds a reference to an object (loaded at once here); as an element of a data location it stands for the object.
public class ClcObjectHolder implements PersistenceStructure {
    private final ClcObject object;

    public ClcObjectHolder(ClcObject object) {
        this.object = object;
    }

    @Override
    public ClcObject getObject() {
        return object;
    }

    public String getSubType() {
        return object == null ? null : object.getClass().getName();
    }

    @Override
    public String getId() {
        return object == null ? null : object.getId();
    }

    @Override
    public String getName() {
        return object == null ? null : object.getName();
    }

    @Override
    public PersistenceContainer getParent() {
        return object == null ? null : object.getParent();
    }

    @Override
    public Class<?> getType() {
        return object == null ? null : object.getType();
    }

    @Override
    public Icon getIcon() {
        return object == null ? null : object.getIcon();
    }
}
