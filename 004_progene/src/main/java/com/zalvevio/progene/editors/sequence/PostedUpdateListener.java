/*
 * A deferred update callback for SequenceChangeTracker. It records the tracker's postedUpdateCount
 * when created. When fired, it calls update only if the tracker still has a target and the count
 * still equals the recorded one. For example, a listener created at count 3 does nothing once the
 * count has reached 4.
 */
package com.zalvevio.progene.editors.sequence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PostedUpdateListener
    implements ActionListener
{

    public void actionPerformed(ActionEvent actionevent)
    {
        int v = SequenceChangeTracker.controlFlag;
        if(v != 0 || outer.target != null)
            if(v != 0 || outer.postedUpdateCount == oldPostedUpdateCount)
                outer.update();
    }

    final SequenceChangeTracker outer;
    final int oldPostedUpdateCount;

    PostedUpdateListener(SequenceChangeTracker tracker, int i)
    {
        outer = tracker;
        oldPostedUpdateCount = i;
    }
}
