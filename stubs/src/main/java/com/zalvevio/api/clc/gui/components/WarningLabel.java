// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.components;

import java.awt.Color;
import javax.swing.JLabel;
import javax.swing.UIManager;

/** A label for a warning or info message; empty (or hidden) when cleared. */
public class WarningLabel extends JLabel {
    private static final long serialVersionUID = 1L;
    private final boolean messageInTooltip;
    private final boolean hideIfCleared;

    protected WarningLabel(boolean messageInTooltip, boolean hideIfCleared) {
        this.messageInTooltip = messageInTooltip;
        this.hideIfCleared = hideIfCleared;
        clear();
    }

    public static WarningLabel create() {
        return new WarningLabel(false, false);
    }

    public static Builder begin() {
        return new Builder();
    }

    private void show(String message, Color color) {
        setForeground(color);
        if (messageInTooltip) {
            setText(message == null ? "" : "!");
            setToolTipText(message);
        } else {
            setText(message);
        }
        setVisible(!hideIfCleared || message != null);
    }

    public void setMessage(String message) {
        show(message, Color.RED);
    }

    public void setInfoMessage(String message) {
        show(message, UIManager.getColor("Label.foreground"));
    }

    public void setOrClearMessage(String message) {
        if (message == null || message.isEmpty()) {
            clear();
        } else {
            setMessage(message);
        }
    }

    public void clear() {
        show(null, Color.RED);
    }

    public static class Builder {
        private boolean messageInTooltip;
        private boolean hideIfCleared;

        public Builder messageInTooltip() {
            messageInTooltip = true;
            return this;
        }

        public Builder hideIfCleared() {
            hideIfCleared = true;
            return this;
        }

        public WarningLabel finish() {
            return new WarningLabel(messageInTooltip, hideIfCleared);
        }
    }
}
