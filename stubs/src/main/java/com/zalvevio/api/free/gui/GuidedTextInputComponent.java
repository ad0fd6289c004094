// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui;

import com.zalvevio.api.free.framework.searching.SearchGuide;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyListener;
import java.util.List;

/** A text field that shows a grey hint while empty. */
public abstract class GuidedTextInputComponent extends JPanel {
    private static final long serialVersionUID = 1L;

    private final JTextField field = new JTextField();
    private final String hint;
    private boolean hintVisible;

    public GuidedTextInputComponent(String hint, boolean hintVisible) {
        super(new BorderLayout());
        this.hint = hint;
        add(field, BorderLayout.CENTER);
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (GuidedTextInputComponent.this.hintVisible) {
                    setHintVisible(false);
                }
            }
        });
        setHintVisible(hintVisible);
    }

    protected abstract List<SearchGuide> getGuides();

    public void setHintVisible(boolean visible) {
        if (visible == hintVisible) {
            return;
        }
        hintVisible = visible;
        field.setText(visible ? hint : "");
        field.setForeground(visible ? Color.GRAY : null);
    }

    public String getText() {
        return field.getText();
    }

    public void addDocumentListener(DocumentListener listener) {
        field.getDocument().addDocumentListener(listener);
    }

    public void addInputterKeyListener(KeyListener listener) {
        field.addKeyListener(listener);
    }

    public void focusOnTextField() {
        field.requestFocusInWindow();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        field.setEnabled(enabled);
    }
}
