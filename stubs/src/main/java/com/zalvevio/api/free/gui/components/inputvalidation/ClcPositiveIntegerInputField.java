// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components.inputvalidation;

import com.zalvevio.api.free.gui.dialog.ClcMessages;

import javax.swing.JTextField;
import java.awt.Component;

/** A text field for a positive whole number. */
public class ClcPositiveIntegerInputField extends JTextField {
    private static final long serialVersionUID = 1L;

    /** The value; throws NumberFormatException when the text is not a whole number. */
    public int getValue() {
        return Integer.parseInt(getText().trim());
    }

    public void setValue(int value) {
        setText(Integer.toString(value));
    }

    protected boolean isLegal(int value) {
        return value > 0;
    }

    public String getIllegalReason() {
        return "The value must be a positive whole number";
    }

    /** Checks the text; when it is not legal, shows the reason over parent and returns false. */
    public boolean doValidate(Component parent) {
        boolean legal;
        try {
            legal = isLegal(getValue());
        } catch (NumberFormatException e) {
            legal = false;
        }
        if (!legal) {
            ClcMessages.showError(parent, "Invalid value", getIllegalReason());
        }
        return legal;
    }
}
