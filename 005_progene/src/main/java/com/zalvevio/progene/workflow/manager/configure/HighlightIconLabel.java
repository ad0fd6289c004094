/*
 * Wraps a JLabel that shows an icon, a size16 disabled variant of it, and an empty two-pixel
 * border. HighlightLabelMouseAdapter swaps that border for a raised bevel while the pointer is
 * over the label, so the icon looks like a button. Callers attach the adapter through
 * addMouseListener.
 */
package com.zalvevio.progene.workflow.manager.configure;

import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.ClcIconSize;
import com.zalvevio.api.free.gui.icon.ClcIconType;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.Border;

/**
 * An Icon label that highlights itself if you hover over it with the mouse.
 */
final class HighlightIconLabel {
    private static final Border DEFAULT_BORDER = BorderFactory.createEmptyBorder(2, 2, 2, 2);
    private static final Border RAISED_BORDER = BorderFactory.createRaisedBevelBorder();
    private final JLabel jLabel = new JLabel();

    HighlightIconLabel(ClcIcon imageIcon, boolean enabled) {
        jLabel.setIcon(imageIcon);
        jLabel.setDisabledIcon(imageIcon.deriveIconVariant(ClcIconSize.size16, ClcIconType.DISABLED));
        jLabel.setBorder(DEFAULT_BORDER);
        jLabel.setEnabled(enabled);
    }

    JLabel getComponent() {
        return jLabel;
    }

    void addMouseListener(HighlightLabelMouseAdapter mouse) {
        jLabel.addMouseListener(mouse);
    }

    static class HighlightLabelMouseAdapter extends MouseAdapter {
        protected final JLabel component;

        HighlightLabelMouseAdapter(JLabel component) {
            this.component = component;
        }

        /**
         * The border changes only while the label is enabled, so a disabled icon never gets the
         * raised look.
         */
        private void changeBorder(Border border) {
            if(component.isEnabled()) {
                component.setBorder(border);
            }
        }
        /**
         * Hover handling is final, so subclasses can add click handling but keep this highlight.
         */
        @Override
        public final void mouseEntered(MouseEvent e) {
            changeBorder(RAISED_BORDER);
        }

        @Override
        public final void mouseExited(MouseEvent e) {
            changeBorder(DEFAULT_BORDER);
        }
    }
}
