// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.event;

import com.zalvevio.api.free.datatypes.framework.listener.ObjectEvent;

public class SequenceResiduesReplacedEvent extends ObjectEvent {
    public SequenceResiduesReplacedEvent(Object sequence) {
        super(sequence);
    }
}
