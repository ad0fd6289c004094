// Stand-in for the absent workbench host.
package com.zalvevio.api.free.framework.currentobject;

import com.zalvevio.api.free.datatypes.ClcObject;

/** Something holding the user's current selection (a navigator or an editor). */
public interface CurrentObjectsContainer {
    /** Whether the selection is the plain one or one widened by the container. */
    enum Modifier {
        NORMAL, EXPANDED, SELECTED
    }

    ClcObject[] getCurrentObjects();
}
