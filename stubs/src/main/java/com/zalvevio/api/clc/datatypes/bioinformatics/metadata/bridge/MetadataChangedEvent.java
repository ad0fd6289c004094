// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge;

import com.zalvevio.api.free.datatypes.framework.listener.ObjectEvent;

/** Fired by a metadata table object when its columns or rows change. */
public class MetadataChangedEvent extends ObjectEvent {
    public MetadataChangedEvent(MetadataTableObject table) {
        super(table);
    }
}
