// Stand-in for the absent workbench host.
package com.zalvevio.api.base.persistence.model;

/** Told when data locations are added or removed. */
public interface PersistenceModelMountListener {
    void mountChanged();
}
