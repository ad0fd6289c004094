// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.event;

import com.zalvevio.api.free.datatypes.framework.listener.ObjectEvent;

public class SequenceLinearEvent extends ObjectEvent {
    public SequenceLinearEvent(Object sequence) {
        super(sequence);
    }
}
