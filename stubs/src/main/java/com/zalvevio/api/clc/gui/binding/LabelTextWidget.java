// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.binding;

import javax.swing.JLabel;

/** A label whose text follows a property. */
public class LabelTextWidget extends Widget {
    private final JLabel label = new JLabel();

    protected LabelTextWidget(WidgetId id, Property<String> textProperty) {
        super(id);
        label.setText(textProperty.getValue());
        textProperty.addChangeListener(e -> label.setText(textProperty.getValue()));
    }

    public static LabelTextWidget create(WidgetId id, Property<String> textProperty) {
        return new LabelTextWidget(id, textProperty);
    }

    @Override
    public JLabel getComponent() {
        return label;
    }
}
