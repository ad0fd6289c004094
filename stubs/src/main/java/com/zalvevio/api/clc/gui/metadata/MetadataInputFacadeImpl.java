// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.metadata;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.components.MetadataInputFacade;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;

public class MetadataInputFacadeImpl implements MetadataInputFacade {
    /** True when the selection is one metadata table (its associated objects are then the input). */
    @Override
    public boolean isMetadataSelection(MultiSelectRestrictor restrictor, ClcObject[] selectedObjects) {
        return selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0] instanceof MetadataTableObject;
    }
}
