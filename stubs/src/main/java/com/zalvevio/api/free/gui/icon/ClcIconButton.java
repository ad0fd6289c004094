// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.icon;

import javax.swing.JButton;

/** A button showing an icon, with the text as tooltip. */
public class ClcIconButton extends JButton {
    private static final long serialVersionUID = 1L;

    public ClcIconButton(String text, ClcIcon icon) {
        super(icon);
        setToolTipText(text);
    }
}
