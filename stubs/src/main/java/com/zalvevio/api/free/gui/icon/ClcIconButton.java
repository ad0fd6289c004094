// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.icon;

import javax.swing.JButton;

/** A button showing its text and icon (callers set their own tooltips). */
public class ClcIconButton extends JButton {
    private static final long serialVersionUID = 1L;

    public ClcIconButton(String text, ClcIcon icon) {
        super(text, icon);
    }
}
