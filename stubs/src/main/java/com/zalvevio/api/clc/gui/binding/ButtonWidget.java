// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.binding;

import java.awt.event.ActionListener;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;

/** A button. */
public class ButtonWidget extends Widget {
    private final JButton button;

    protected ButtonWidget(WidgetId id, ActionListener listener, boolean autoFire) {
        super(id);
        button = listener instanceof Action ? new JButton((Action) listener) : new JButton(id.getName());
        if (listener instanceof Action) {
            button.setText(id.getName());
        } else if (listener != null) {
            button.addActionListener(listener);
        }
        applyTooltip(button);
        if (autoFire) {
            button.setMultiClickThreshhold(0);
        }
    }

    public static ButtonWidget create(WidgetId id, ActionListener listener) {
        return new ButtonWidget(id, listener, false);
    }

    /** A button that keeps firing while held (the stand-in fires once per click). */
    public static ButtonWidget createAutoFire(WidgetId id, ActionListener listener) {
        return new ButtonWidget(id, listener, true);
    }

    @Override
    public JComponent getComponent() {
        return button;
    }
}
