// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.components;

import java.util.function.BooleanSupplier;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

/** Builds a button that opens a menu of actions. */
public final class PopupMenuButtonBuilder {
    private final JButton button = new JButton();
    private final JPopupMenu menu = new JPopupMenu();
    private final PopupHandler popupHandler = new PopupHandler();
    private String toolTip;
    private String toolTipWhenDisabled;
    private BooleanSupplier highlighted = () -> false;

    private PopupMenuButtonBuilder() {
        button.addActionListener(e -> popupHandler.setPopupVisible(true));
    }

    public static PopupMenuButtonBuilder begin() {
        return new PopupMenuButtonBuilder();
    }

    public PopupMenuButtonBuilder setCaption(String caption) {
        button.setText(caption);
        return this;
    }

    public PopupMenuButtonBuilder setToolTip(String toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    public PopupMenuButtonBuilder setToolTipWhenDisabled(String toolTip) {
        this.toolTipWhenDisabled = toolTip;
        return this;
    }

    public PopupMenuButtonBuilder setIcon(Icon icon) {
        button.setIcon(icon);
        return this;
    }

    public PopupMenuButtonBuilder noIcon() {
        button.setIcon(null);
        return this;
    }

    public PopupMenuButtonBuilder addAction(Action action) {
        menu.add(action);
        return this;
    }

    public PopupMenuButtonBuilder addSeparator() {
        menu.addSeparator();
        return this;
    }

    /** The button is drawn highlighted while the condition holds (re-read on refresh). */
    public PopupMenuButtonBuilder highlightable(BooleanSupplier condition) {
        this.highlighted = condition;
        return this;
    }

    public PopupHandler getPopupHandler() {
        return popupHandler;
    }

    public JComponent finish() {
        // The menu also opens on the button's context click.
        button.setComponentPopupMenu(menu);
        popupHandler.refresh();
        return button;
    }

    /** Shows, hides and refreshes the menu. */
    public final class PopupHandler {
        public boolean isPopupVisible() {
            return menu.isVisible();
        }

        public void setPopupVisible(boolean visible) {
            if (visible) {
                // The menu items follow their actions' current enablement when the menu opens.
                refresh();
            }
            if (visible && button.isShowing()) {
                menu.show(button, 0, button.getHeight());
            } else {
                menu.setVisible(false);
            }
        }

        /** Re-reads enablement and highlighting. */
        public void refresh() {
            boolean anyEnabled = false;
            for (int i = 0; i < menu.getComponentCount(); i++) {
                if (menu.getComponent(i) instanceof javax.swing.AbstractButton) {
                    javax.swing.AbstractButton item = (javax.swing.AbstractButton) menu.getComponent(i);
                    if (item.getAction() != null) {
                        item.setEnabled(item.getAction().isEnabled());
                    }
                }
                if (menu.getComponent(i).isEnabled()) {
                    anyEnabled = true;
                }
            }
            button.setEnabled(anyEnabled || menu.getComponentCount() == 0);
            button.setToolTipText(button.isEnabled() || toolTipWhenDisabled == null ? toolTip : toolTipWhenDisabled);
            button.setBackground(highlighted.getAsBoolean() ? UIManager.getColor("List.selectionBackground") : null);
        }
    }
}
