// Stand-in for the absent workbench host.
package com.zalvevio.api.base.persistence.model;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.free.datatypes.ClcObject;

/** A folder in a data location; the requester of a change (may be null) is told apart from other users. */
public interface PersistenceContainer extends PersistenceStructure {
    /** Stores the object in this folder before the given element (at the end for null). */
    PersistenceStructure insertBefore(ClcObject object, PersistenceStructure before, Object requester) throws PersistenceException;

    PersistenceContainer createContainerBefore(String name, PersistenceStructure before, Object requester) throws PersistenceException;

    /** Removes the element and tells the handler when done. */
    void remove(VoidResultHandlerEventThread handler, PersistenceStructure element, Object requester);
}
