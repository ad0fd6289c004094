// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import javax.swing.JScrollPane;
import java.awt.Component;

/** A scroll pane that passes move requests on to its view when the view is ObjectMoveable. */
public class ClcFocusMoveableScrollPane extends JScrollPane implements ObjectMoveable {
    private static final long serialVersionUID = 1L;

    public ClcFocusMoveableScrollPane(Component view) {
        super(view);
    }

    @Override
    public void moveSelectedUp() {
        Component view = getViewport().getView();
        if (view instanceof ObjectMoveable) {
            ((ObjectMoveable) view).moveSelectedUp();
        }
    }

    @Override
    public void moveSelectedDown() {
        Component view = getViewport().getView();
        if (view instanceof ObjectMoveable) {
            ((ObjectMoveable) view).moveSelectedDown();
        }
    }
}
