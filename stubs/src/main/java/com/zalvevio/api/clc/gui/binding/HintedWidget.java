// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.binding;

import java.util.List;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** A widget with a hint text under it. */
public class HintedWidget extends Widget {
    private final Widget widget;
    private final JPanel panel = new JPanel();

    protected HintedWidget(WidgetId id, Widget widget, String hint) {
        super(id);
        this.widget = widget;
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(widget.getComponent());
        panel.add(new JLabel(hint));
        getEnabledProperty().addChangeListener(e -> widget.getEnabledProperty().setValue(getEnabledProperty().getValue()));
    }

    public static HintedWidget create(WidgetId id, Widget widget, String hint) {
        return new HintedWidget(id, widget, hint);
    }

    @Override
    public List<Widget> getAtoms() {
        return widget.getAtoms();
    }

    @Override
    protected void setComponentsEnabled(boolean enabled) {
        widget.getComponent().setEnabled(enabled);
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }
}
