// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.table;

import java.util.function.Consumer;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** A text field that runs a search on every change. */
public class SearchTableTextField extends JTextField {
    private static final long serialVersionUID = 1L;

    public SearchTableTextField(Consumer<String> search, int columns) {
        super(columns);
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                search.accept(getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                search.accept(getText());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                search.accept(getText());
            }
        });
    }
}
