/*
 * Pushes the name mode chosen in the provider's combo box into the model.
 */
package com.zalvevio.progene.editors.sequence;

import com.zalvevio.api.clc.editors.graphics.sequence.sidepanel.NameMode;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class MotifInfoProvider$5 implements ItemListener {
    final MotifInfoProvider this$0;

    MotifInfoProvider$5(MotifInfoProvider motifinfoprovider) {
        this$0 = motifinfoprovider;
    }

    public void itemStateChanged(ItemEvent itemevent) {
        // State change 1 is ItemEvent.SELECTED. The deselect event for the old item is ignored, so
        // the model is set once per change.
        if (itemevent.getStateChange() == 1)
            this$0.model.setNameMode((NameMode) this$0.nameModeBox.getSelectedItem());
    }
}
