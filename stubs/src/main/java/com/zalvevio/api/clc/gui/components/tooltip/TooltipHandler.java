// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.components.tooltip;

import java.awt.event.MouseEvent;
import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;

/** Shows a tooltip on demand next to the pointer over a component. */
public abstract class TooltipHandler {
    private Popup popup;

    protected abstract JComponent getOwnerComponent();

    protected void showTooltip(String text, MouseEvent e) {
        clearTooltip();
        JComponent owner = getOwnerComponent();
        if (owner == null || !owner.isShowing()) {
            return;
        }
        JToolTip tip = owner.createToolTip();
        tip.setTipText(text);
        java.awt.Point p = e.getLocationOnScreen();
        popup = PopupFactory.getSharedInstance().getPopup(owner, tip, p.x + 12, p.y + 12);
        popup.show();
    }

    public void clearTooltip() {
        if (popup != null) {
            popup.hide();
            popup = null;
        }
    }
}
