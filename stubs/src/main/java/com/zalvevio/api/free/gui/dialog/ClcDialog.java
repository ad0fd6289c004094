// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.dialog;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

/** A dialog with a content component and confirm / cancel / help buttons (a null text leaves a button out). */
public class ClcDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    public enum UserResponse {
        USER_CONFIRMED, USER_CANCELLED, USER_HELP
    }

    public static final UserResponse USER_CONFIRMED = UserResponse.USER_CONFIRMED;
    public static final UserResponse USER_CANCELLED = UserResponse.USER_CANCELLED;

    private final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private final JButton confirmButton;
    private final JButton cancelButton;
    private final JButton helpButton;
    private UserResponse lastUserResponse = UserResponse.USER_CANCELLED;
    private JComponent component;

    public ClcDialog(Window owner, String confirmText, String cancelText, String helpText) {
        super(owner, ModalityType.APPLICATION_MODAL);
        helpButton = new JButton(helpText == null ? "Help" : helpText);
        helpButton.setVisible(helpText != null);
        confirmButton = new JButton(confirmText);
        confirmButton.setVisible(confirmText != null);
        cancelButton = new JButton(cancelText);
        cancelButton.setVisible(cancelText != null);
        buttons.add(helpButton);
        buttons.add(confirmButton);
        buttons.add(cancelButton);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(buttons, BorderLayout.SOUTH);
        confirmButton.addActionListener(e -> confirmPressed());
        cancelButton.addActionListener(e -> cancelPressed());
        helpButton.addActionListener(e -> helpPressed());
    }

    private javax.swing.Icon icon;

    // The icon shown beside the dialog's contents.
    public void setIcon(javax.swing.Icon icon) {
        this.icon = icon;
    }

    public javax.swing.Icon getIcon() {
        return icon;
    }

    public void setComponent(JComponent component) {
        if (this.component != null) {
            getContentPane().remove(this.component);
        }
        this.component = component;
        getContentPane().add(component, BorderLayout.CENTER);
    }

    /** Adds a button to the button row, before the confirm and cancel buttons. */
    public void addButton(JButton button) {
        buttons.add(button, buttons.getComponentZOrder(confirmButton));
        buttons.revalidate();
    }

    public JComponent getComponent() {
        return component;
    }

    public JButton getHelpButton() {
        return helpButton;
    }

    public JButton getConfirmButton() {
        return confirmButton;
    }

    public JButton getCancelButton() {
        return cancelButton;
    }

    public UserResponse getLastUserResponse() {
        return lastUserResponse;
    }

    protected void confirmPressed() {
        lastUserResponse = UserResponse.USER_CONFIRMED;
        dispose();
    }

    protected void cancelPressed() {
        lastUserResponse = UserResponse.USER_CANCELLED;
        dispose();
    }

    protected void helpPressed() {
        lastUserResponse = UserResponse.USER_HELP;
    }
}
