// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.event;

import com.zalvevio.api.free.datatypes.framework.listener.ObjectEvent;

public class SequenceCenterSelectionEvent extends ObjectEvent {
    public SequenceCenterSelectionEvent(Object sequence) {
        super(sequence);
    }
}
