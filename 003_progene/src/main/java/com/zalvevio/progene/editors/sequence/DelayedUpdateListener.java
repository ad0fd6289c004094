/*
 * Deferred refresh callback: when fired, it calls the owner's onModelChanged only if the owner
 * still has a sequence editor and no newer update was posted.
 */
package com.zalvevio.progene.editors.sequence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DelayedUpdateListener implements ActionListener {

    /**
     * Snapshot of owner.postedUpdateCount at creation, so any later post makes this listener
     * stale.
     */
    final int oldPostedUpdateCount;
    final SequenceEditorModel owner;

    DelayedUpdateListener( SequenceEditorModel owner, int oldPostedUpdateCount ) {

        this.owner = owner;
        this.oldPostedUpdateCount = oldPostedUpdateCount;
    }

    public void actionPerformed( ActionEvent e ) {

        // only update if no newer update has been posted meanwhile
        if ( owner.sequenceEditor != null
                && owner.postedUpdateCount == oldPostedUpdateCount ) {

            owner.onModelChanged();
        } // end if
    }
}
