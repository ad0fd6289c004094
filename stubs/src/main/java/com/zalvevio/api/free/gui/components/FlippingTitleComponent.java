// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** A title that opens and closes (shows and hides) the content below it when clicked. */
public class FlippingTitleComponent extends JPanel {
    private static final long serialVersionUID = 1L;

    private final JLabel titleLabel;
    private final JComponent content;
    private boolean open;

    /** The int and last three flags (indent and title styling) have no effect in the stand-in. */
    public FlippingTitleComponent(String title, JComponent content, int indent, boolean open, boolean bold,
            boolean underline, boolean smallFont) {
        super(new BorderLayout());
        this.titleLabel = new JLabel(title);
        this.content = content;
        titleLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        titleLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                setOpen(!FlippingTitleComponent.this.open);
            }
        });
        add(titleLabel, BorderLayout.NORTH);
        add(content, BorderLayout.CENTER);
        setOpen(open);
    }

    public JLabel getTitleLabel() {
        return titleLabel;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
        content.setVisible(open);
        revalidate();
    }
}
