// Stand-in for the absent workbench host.
package com.zalvevio.api.base.persistence.model;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.free.datatypes.ClcObject;

/** A folder in a data location. */
public interface PersistenceContainer extends PersistenceStructure {
    /** Stores the object in this folder before the given element (at the end for null). */
    PersistenceStructure insertBefore(ClcObject object, PersistenceStructure before, Activity activity) throws PersistenceException;

    PersistenceContainer createContainerBefore(String name, PersistenceStructure before, Activity activity) throws PersistenceException;

    /** Removes the element and tells the handler when done. */
    void remove(VoidResultHandlerEventThread handler, PersistenceStructure element, Activity activity);
}
