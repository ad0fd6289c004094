// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.focus;

import javax.swing.JPanel;
import java.awt.GridBagLayout;

/** A panel that can take keyboard focus; laid out with a GridBagLayout. */
public class ClcFocusPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    public ClcFocusPanel() {
        super(new GridBagLayout());
        setFocusable(true);
    }
}
