// Stand-in for the absent workbench host.
package com.zalvevio.api.server;

import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;

// Accepts only objects in a server data store; there is none here.
public class ServerModelRestrictor extends MultiSelectRestrictor {
    public boolean canAddObject(ClcObject[] currentSelectedObjects, ClcObject candidateObject) {
        return true;
    }

    public boolean verifySelection(ClcObject[] selectedObjects) {
        return true;
    }

    public boolean persistenceStructureSelected(PersistenceStructure persistenceStructure) {
        return false;
    }
}
