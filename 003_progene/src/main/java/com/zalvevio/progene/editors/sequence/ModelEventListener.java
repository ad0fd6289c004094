/*
 * Forwards sequence model events to the owning editor model: residue replacement, linear sequence
 * and sequence-list events each trigger the same onModelChanged refresh, and any other event type
 * is ignored.
 */
package com.zalvevio.progene.editors.sequence;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.event.SequenceLinearEvent;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.event.SequenceResiduesReplacedEvent;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceListEvent;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectEvent;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectListener;

class ModelEventListener implements ObjectListener {

    final SequenceEditorModel owner;

    ModelEventListener( SequenceEditorModel owner ) {
        this.owner = owner;
    }

    @Override
    public void eventOccurred( ObjectEvent event ) {

        // Every branch has the same effect, so an event matching several of these types still
        // causes exactly one refresh.
        if ( event instanceof SequenceResiduesReplacedEvent ) {

            owner.onModelChanged();

        } else if ( event instanceof SequenceLinearEvent ) {

            owner.onModelChanged();

        } else if ( event instanceof SequenceListEvent ) {

            owner.onModelChanged();
        } // end if
    } // end eventOccurred
}
