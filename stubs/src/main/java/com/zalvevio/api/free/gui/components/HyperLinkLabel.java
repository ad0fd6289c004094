// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import javax.swing.JLabel;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** A label drawn as a link; a click runs the given task. */
public class HyperLinkLabel extends JLabel {
    private static final long serialVersionUID = 1L;

    public static final Color VALID_LINK_COLOR = new Color(0x00, 0x44, 0xcc);

    public HyperLinkLabel(String text, Runnable onClick) {
        super(text);
        setForeground(VALID_LINK_COLOR);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (isEnabled()) {
                    onClick.run();
                }
            }
        });
    }
}
