/*
 * Handles mouse clicks on drawn sequence features. When the shared control flag is zero, only a
 * left double-click made in select mode acts: it makes the clicked feature's region the sequence
 * selection and active position, with selection following suspended around that change. Popup
 * requests are ignored.
 */
package com.zalvevio.progene.editors.sequence;

import com.zalvevio.api.clc.graphics.modes.MouseMode;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.AbstractFeatureListener;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.util.FeatureInfo;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

import java.awt.event.MouseEvent;

class FeatureClickListener extends AbstractFeatureListener
{

    public void mouseClicked(Sequence sequence, FeatureInfo featureinfo, MouseEvent mouseevent)
    {
        int v = SequenceChangeTracker.controlFlag;
        // Button 1 is the left button in MouseEvent, and the click count must be exactly 2, so
        // single and triple clicks fall through.
        if(mouseevent.getButton() == 1)
        {
            if(v == 0)
            {
                int i = mouseevent.getClickCount();
                if(i != 2)
                    return;
                if(editor.getMouseMode() != MouseMode.SELECT_MODE)
                    return;
                // When the flag is zero, both early returns come before this suspend, so the
                // resume below runs only after a matching suspend.
                editor.suspendFollowSelection();
                sequence.getSelection().setRegionAndActivePosition(featureinfo.feature.getRegion());
            }
            editor.resumeFollowSelection();
        }
    }

    public void popup(Sequence sequence, FeatureInfo featureinfo, MouseEvent mouseevent)
    {
    }

    final FeatureView outer;

    FeatureClickListener(FeatureView view, SequenceTypeEditor sequencetypeeditor)
    {
        super(sequencetypeeditor);
        outer = view;
    }
}
