// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.focus;

import javax.swing.JLabel;

/** A label that can take keyboard focus. */
public class ClcFocusLabel extends JLabel {
    private static final long serialVersionUID = 1L;

    public ClcFocusLabel() {
        setFocusable(true);
    }
}
