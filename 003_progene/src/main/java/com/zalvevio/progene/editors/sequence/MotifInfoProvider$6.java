/*
 * Copies the first-strand checkbox state into the model on every item event, reading isSelected
 * rather than the event's own state.
 */
package com.zalvevio.progene.editors.sequence;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class MotifInfoProvider$6 implements ItemListener {
    final MotifInfoProvider this$0;

    MotifInfoProvider$6(MotifInfoProvider motifinfoprovider) {
        this$0 = motifinfoprovider;
    }

    public void itemStateChanged(ItemEvent itemevent) {
        this$0.model.setShowFirstStrand(this$0.firstStrandBox.isSelected());
    }
}
