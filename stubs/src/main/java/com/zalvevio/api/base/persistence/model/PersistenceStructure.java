// Stand-in for the absent workbench host.
package com.zalvevio.api.base.persistence.model;

import com.zalvevio.api.free.datatypes.ClcObject;

import javax.swing.Icon;

/** An element (object or folder) in a data location. */
public interface PersistenceStructure extends Identified {
    String getName();

    PersistenceContainer getParent();

    /** The data object this element stands for (null for a folder). */
    ClcObject getObject();

    /** The class of the data object. */
    Class<?> getType();

    Icon getIcon();
}
