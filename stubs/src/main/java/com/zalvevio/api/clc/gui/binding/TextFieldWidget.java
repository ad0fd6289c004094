// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.binding;

import com.zalvevio.api.clc.gui.events.AnyChangeDocumentListener;
import java.awt.event.ActionListener;
import java.util.Objects;
import javax.swing.JComponent;
import javax.swing.JTextField;

/** A text field whose text is a property. */
public class TextFieldWidget extends Widget {
    private final JTextField field;
    private final Property<String> textProperty;

    protected TextFieldWidget(WidgetId id, Property<String> textProperty, boolean editable, ActionListener action, int columns) {
        super(id);
        this.textProperty = textProperty;
        field = new JTextField(columns);
        field.setEditable(editable);
        applyTooltip(field);
        if (action != null) {
            field.addActionListener(action);
        }
        field.setText(textProperty.getValue());
        field.getDocument().addDocumentListener(AnyChangeDocumentListener.create(() -> {
            String text = field.getText();
            if (!Objects.equals(text, textProperty.getValue()) && !(text.isEmpty() && textProperty.getValue() == null)) {
                textProperty.setValue(text);
            }
        }));
        textProperty.addChangeListener(e -> {
            String v = textProperty.getValue() == null ? "" : textProperty.getValue();
            if (!v.equals(field.getText())) {
                field.setText(v);
            }
        });
    }

    public static TextFieldWidget create(WidgetId id, Property<String> textProperty, boolean editable, ActionListener action, int columns) {
        return new TextFieldWidget(id, textProperty, editable, action, columns);
    }

    public static TextFieldWidget create(WidgetId id, boolean editable, ActionListener action, int columns) {
        return new TextFieldWidget(id, new DefaultProperty<>(id.getId(), String.class), editable, action, columns);
    }

    public Property<String> getTextProperty() {
        return textProperty;
    }

    @Override
    public JComponent getComponent() {
        return field;
    }
}
