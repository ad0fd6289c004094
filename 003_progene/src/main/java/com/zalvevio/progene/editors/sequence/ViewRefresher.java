/*
 * Runnable that refreshes the owner's linear view and then its circular view, in that order.
 */
package com.zalvevio.progene.editors.sequence;

class ViewRefresher implements Runnable {

    final SequenceEditorModel owner;

    ViewRefresher( SequenceEditorModel owner ) {
        this.owner = owner;
    }

    @Override
    public void run() {

        owner.linearView.refresh();
        owner.circularView.refresh();
    }
}
