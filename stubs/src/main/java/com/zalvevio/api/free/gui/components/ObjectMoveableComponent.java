// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import com.zalvevio.api.free.workbench.WorkbenchManager;

import javax.swing.JButton;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

/** Wraps an ObjectMoveable component with up and down buttons beside it. */
public class ObjectMoveableComponent extends JPanel {
    private static final long serialVersionUID = 1L;

    private final Component content;

    public ObjectMoveableComponent(WorkbenchManager manager, Component content) {
        super(new BorderLayout(2, 0));
        this.content = content;
        add(content, BorderLayout.CENTER);
        JButton up = new JButton("\u2191");
        up.setToolTipText("Move up");
        up.addActionListener(e -> {
            if (content instanceof ObjectMoveable) {
                ((ObjectMoveable) content).moveSelectedUp();
            }
        });
        JButton down = new JButton("\u2193");
        down.setToolTipText("Move down");
        down.addActionListener(e -> {
            if (content instanceof ObjectMoveable) {
                ((ObjectMoveable) content).moveSelectedDown();
            }
        });
        JPanel buttons = new JPanel(new GridLayout(2, 1, 0, 2));
        buttons.add(up);
        buttons.add(down);
        JPanel east = new JPanel(new BorderLayout());
        east.add(buttons, BorderLayout.NORTH);
        add(east, BorderLayout.EAST);
    }

    public Component getContent() {
        return content;
    }

    public void cleanup() {
    }
}
