// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.list;

import com.zalvevio.api.free.datatypes.framework.listener.ObjectEvent;

public class SequenceListEvent extends ObjectEvent {
    public SequenceListEvent(Object list) {
        super(list);
    }
}
