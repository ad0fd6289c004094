// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.events;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** A document listener that calls update() on any change. */
public abstract class AnyChangeDocumentListener implements DocumentListener {
    public static AnyChangeDocumentListener create(Runnable onChange) {
        return new AnyChangeDocumentListener() {
            @Override
            protected void update() {
                onChange.run();
            }
        };
    }

    protected abstract void update();

    @Override
    public void insertUpdate(DocumentEvent e) {
        update();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        update();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        update();
    }
}
