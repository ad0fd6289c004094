// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.theme;

import javax.swing.JButton;

/** A small "x" button; a click calls close with the object it was made for. */
public abstract class CloseButton extends JButton {
    private static final long serialVersionUID = 1L;

    protected CloseButton(String toolTip, Object userObject) {
        super("\u00d7");
        setToolTipText(toolTip);
        setMargin(new java.awt.Insets(0, 2, 0, 2));
        addActionListener(e -> close(userObject));
    }

    protected abstract void close(Object userObject);
}
