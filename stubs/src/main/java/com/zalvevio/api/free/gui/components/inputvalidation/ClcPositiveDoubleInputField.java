// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components.inputvalidation;

/** A text field for a number greater than zero. */
public class ClcPositiveDoubleInputField extends ClcNonNegativeDoubleInputField {
    private static final long serialVersionUID = 1L;

    @Override
    protected boolean isLegal(double value) {
        return value > 0 && !Double.isInfinite(value);
    }

    @Override
    public String getIllegalReason() {
        return "The value must be a positive number";
    }
}
