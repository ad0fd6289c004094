// Stand-in for the absent workbench host.
package com.zalvevio.api.free.framework.navigation;

import com.zalvevio.api.base.persistence.model.PersistenceStructure;

/** A node on the clipboard that can be pasted into a data location. */
public interface PersistenceModelNavigatorImportableNode {
    boolean isCut();

    PersistenceStructure get();
}
