// Stand-in for the absent workbench host.
package com.zalvevio.api.base.persistence.model;

import com.zalvevio.api.base.attribute_custom.CustomAttribute;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.persistence.accesscontrol.Authenticator;

import java.util.Iterator;

/** A data location: the root folder of stored data. */
public interface PersistenceModel extends PersistenceContainer {
    boolean isActive();

    /** True for a location on a server. */
    boolean isRemote();

    boolean exists(String id);

    /** The element with the id, or null. */
    PersistenceStructure findStructure(String id);

    Authenticator getAuthenticator();

    CustomAttribute[] getAllAttributes() throws PersistenceException;

    void insertAttribute(CustomAttribute attribute) throws PersistenceException;

    void removeAttribute(CustomAttribute attribute) throws PersistenceException;

    /** Up to count hits of the search expression, skipping the first offset hits. */
    Iterator<SearchResult> searchForProperties(String query, int offset, int count) throws PersistenceException;
}
