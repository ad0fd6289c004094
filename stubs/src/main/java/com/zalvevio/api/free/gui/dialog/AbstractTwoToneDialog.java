// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.dialog;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/**
 * A dialog with an optional top band, a main panel and an optional bottom band with buttons.
 * Subclasses build their content in localInit and receive button commands (and "key_enter",
 * "key_escape") in actionPerformed.
 */
public abstract class AbstractTwoToneDialog extends JDialog implements ActionListener {
    private static final long serialVersionUID = 1L;

    private final JPanel topPanel = new JPanel();
    private final JPanel mainPanel = new JPanel();
    private final JPanel bottomPanel = new JPanel(new BorderLayout());
    private final JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private final JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    protected AbstractTwoToneDialog(Frame owner) {
        super(owner, true);
    }

    protected abstract void localInit();

    protected abstract String getTitleString();

    /** Lays the dialog out and calls localInit. */
    protected void init() {
        JPanel content = new JPanel(new BorderLayout());
        topPanel.setVisible(false);
        bottomPanel.setVisible(false);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        bottomPanel.add(leftPanel, BorderLayout.WEST);
        bottomPanel.add(rightPanel, BorderLayout.EAST);
        content.add(topPanel, BorderLayout.NORTH);
        content.add(mainPanel, BorderLayout.CENTER);
        content.add(bottomPanel, BorderLayout.SOUTH);
        setContentPane(content);
        bindKey(KeyEvent.VK_ENTER, "key_enter");
        bindKey(KeyEvent.VK_ESCAPE, "key_escape");
        localInit();
        setTitle(getTitleString());
        setLocationRelativeTo(getOwner());
    }

    private void bindKey(int key, String command) {
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key, 0), command);
        getRootPane().getActionMap().put(command, new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                AbstractTwoToneDialog.this.actionPerformed(
                        new ActionEvent(AbstractTwoToneDialog.this, ActionEvent.ACTION_PERFORMED, command));
            }
        });
    }

    public void setTopPanelEnabled(boolean enabled) {
        topPanel.setVisible(enabled);
    }

    public void setBottomPanelEnabled(boolean enabled) {
        bottomPanel.setVisible(enabled);
    }

    public JPanel getTopPanel() {
        return topPanel;
    }

    public JPanel getMainPanel() {
        return mainPanel;
    }

    public void addLeftComponent(Component component) {
        leftPanel.add(component);
    }

    /** Adds a button to the bottom right; a click sends the command to actionPerformed. */
    public JButton addRightButton(String text, String command) {
        JButton button = new JButton(text);
        button.setActionCommand(command);
        button.addActionListener(this);
        rightPanel.add(button);
        return button;
    }
}
