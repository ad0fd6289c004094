// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui;

import javax.swing.JTextField;

/** A text field for a regular expression. */
public class RegExpField extends JTextField {
    private static final long serialVersionUID = 1L;

    public RegExpField(String text) {
        super(text);
    }
}
