// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components.inputvalidation;

/** A text field for a positive odd whole number. */
public class ClcOddPositiveIntegerInputField extends ClcPositiveIntegerInputField {
    private static final long serialVersionUID = 1L;

    @Override
    protected boolean isLegal(int value) {
        return value > 0 && value % 2 == 1;
    }

    @Override
    public String getIllegalReason() {
        return "The value must be a positive odd whole number";
    }
}
