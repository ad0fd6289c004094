// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.binding;

import java.awt.event.ActionListener;
import java.util.Objects;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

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
        field.getDocument().addDocumentListener(new DocumentListener() {
            private void update() {
                String text = field.getText();
                if (!Objects.equals(text, textProperty.getValue()) && !(text.isEmpty() && textProperty.getValue() == null)) {
                    textProperty.setValue(text);
                }
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                update();
            }
        });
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
