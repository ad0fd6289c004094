// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import com.zalvevio.api.free.datatypes.ClcObject;

/** Tells whether an input selection is made of metadata rows that stand for the real inputs. */
public interface MetadataInputFacade {
    boolean isMetadataSelection(MultiSelectRestrictor restrictor, ClcObject[] selectedObjects);
}
