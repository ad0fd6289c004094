/*
 * Relays sequence object events to the owning SequenceChangeTracker. With the shared flag zero,
 * only residue replacement, linear sequence and sequence list events call its update, and all
 * other events are dropped.
 */
package com.zalvevio.progene.editors.sequence;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.event.SequenceLinearEvent;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.event.SequenceResiduesReplacedEvent;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceListEvent;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectEvent;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectListener;

class ObjectChangeListener
    implements ObjectListener
{

    public void eventOccurred(ObjectEvent od)
    {
        int v = SequenceChangeTracker.controlFlag;
        // With the flag nonzero, every event reaches update.
        if(!(od instanceof SequenceResiduesReplacedEvent))
            if(v != 0 || !(od instanceof SequenceLinearEvent))
                if(v != 0 || !(od instanceof SequenceListEvent))
                    return;
        outer.update();
    }

    final SequenceChangeTracker outer;

    ObjectChangeListener(SequenceChangeTracker tracker)
    {
        outer = tracker;
    }
}
