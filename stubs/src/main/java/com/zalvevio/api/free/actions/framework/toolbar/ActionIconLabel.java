// Stand-in for the absent workbench host.
package com.zalvevio.api.free.actions.framework.toolbar;

import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.ClcIconSize;
import com.zalvevio.api.free.gui.icon.ClcIconType;

import javax.swing.JLabel;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** A label showing an action's icon; a click runs the action. */
public class ActionIconLabel extends JLabel {
    private static final long serialVersionUID = 1L;

    private final ClcAction action;
    private ClcIconSize size;

    public ActionIconLabel(ClcAction action) {
        this(action, ClcIconSize.size16);
    }

    public ActionIconLabel(ClcAction action, ClcIconSize size) {
        this.action = action;
        setToolTipText(action.getName());
        setSize(size);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (isEnabled() && ActionIconLabel.this.action.isEnabled()) {
                    ActionIconLabel.this.action.actionPerformed(
                            new ActionEvent(ActionIconLabel.this, ActionEvent.ACTION_PERFORMED, action.getName()));
                }
            }
        });
    }

    public void setSize(ClcIconSize size) {
        this.size = size;
        updateIcon();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateIcon();
    }

    // Drops the label's listeners.
    public void cleanup() {
        for (java.awt.event.MouseListener l : getMouseListeners()) {
            removeMouseListener(l);
        }
    }

    private void updateIcon() {
        ClcIcon icon = action.getIcon();
        if (icon == null) {
            setIcon(null);
            setText(action.getName());
        } else {
            setIcon(icon.deriveIconVariant(size, isEnabled() ? ClcIconType.NORMAL : ClcIconType.DISABLED));
        }
    }
}
