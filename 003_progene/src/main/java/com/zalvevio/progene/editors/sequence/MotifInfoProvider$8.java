/*
 * Forwards every action event to the model's primary action and ignores the event's contents.
 */
package com.zalvevio.progene.editors.sequence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MotifInfoProvider$8 implements ActionListener {
    final MotifInfoProvider this$0;

    MotifInfoProvider$8(MotifInfoProvider motifinfoprovider) {
        this$0 = motifinfoprovider;
    }

    public void actionPerformed(ActionEvent actionevent) {
        this$0.model.runPrimaryAction();
    }
}
