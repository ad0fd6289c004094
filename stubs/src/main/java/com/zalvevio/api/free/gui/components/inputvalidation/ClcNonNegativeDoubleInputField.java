// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components.inputvalidation;

import com.zalvevio.api.free.gui.dialog.ClcMessages;

import javax.swing.JTextField;
import java.awt.Component;

/** A text field for a number that is zero or more. */
public class ClcNonNegativeDoubleInputField extends JTextField {
    private static final long serialVersionUID = 1L;

    /** The value; throws NumberFormatException when the text is not a number. */
    public double getValue() {
        return Double.parseDouble(getText().trim());
    }

    public void setValue(double value) {
        setText(Double.toString(value));
    }

    protected boolean isLegal(double value) {
        return value >= 0 && !Double.isInfinite(value);
    }

    public String getIllegalReason() {
        return "The value must be a number of zero or more";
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
