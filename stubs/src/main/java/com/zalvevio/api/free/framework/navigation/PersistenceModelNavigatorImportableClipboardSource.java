// Stand-in for the absent workbench host.
package com.zalvevio.api.free.framework.navigation;

import java.util.List;

/** A navigator whose clipboard nodes can be pasted into a data location. */
public interface PersistenceModelNavigatorImportableClipboardSource {
    List<? extends PersistenceModelNavigatorImportableNode> getClipboardNodes();
}
