// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.binding;

import javax.swing.JComponent;
import javax.swing.JLabel;

/** The label shown next to another widget (its name and tooltip). */
public class LabelWidget extends Widget {
    private final JLabel label;

    protected LabelWidget(WidgetId id) {
        super(id);
        label = new JLabel(id.getName() == null ? "" : id.getName() + ":");
        applyTooltip(label);
    }

    public static LabelWidget createFor(Widget widget) {
        return new LabelWidget(widget.getId());
    }

    @Override
    public JLabel getComponent() {
        return label;
    }
}
