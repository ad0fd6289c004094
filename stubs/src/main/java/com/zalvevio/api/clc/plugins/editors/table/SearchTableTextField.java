// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.table;

import com.zalvevio.api.clc.gui.events.AnyChangeDocumentListener;
import java.util.function.Consumer;
import javax.swing.JTextField;

/** A text field that runs a search on every change. */
public class SearchTableTextField extends JTextField {
    private static final long serialVersionUID = 1L;

    public SearchTableTextField(Consumer<String> search, int columns) {
        super(columns);
        getDocument().addDocumentListener(AnyChangeDocumentListener.create(() -> search.accept(getText())));
    }
}
