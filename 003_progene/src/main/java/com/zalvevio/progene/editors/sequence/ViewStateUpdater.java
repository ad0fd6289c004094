/*
 * Runnable that applies one captured State to the owner's linear view and then its circular view,
 * passing the same State object to both.
 */
package com.zalvevio.progene.editors.sequence;

import com.zalvevio.api.base.util.State;

class ViewStateUpdater implements Runnable {

    final SequenceEditorModel owner;
    final State state;

    ViewStateUpdater( SequenceEditorModel owner, State state ) {

        this.owner = owner;
        this.state = state;
    }

    @Override
    public void run() {

        owner.linearView.applyState( state );
        owner.circularView.applyState( state );
    }
}
