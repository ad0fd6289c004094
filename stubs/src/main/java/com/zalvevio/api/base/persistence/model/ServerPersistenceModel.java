// Stand-in for the absent workbench host.
package com.zalvevio.api.base.persistence.model;

/** A data location on a server. */
public interface ServerPersistenceModel extends PersistenceModel {
}
