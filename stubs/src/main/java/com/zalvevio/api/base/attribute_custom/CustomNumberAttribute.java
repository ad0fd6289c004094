// Stand-in for the absent workbench host.
package com.zalvevio.api.base.attribute_custom;

/** A whole or decimal number attribute, possibly with bounds. */
public class CustomNumberAttribute extends CustomAttribute {
    private static final long serialVersionUID = 1L;
    private final Number minimumValue;
    private final Number maximumValue;

    public CustomNumberAttribute(String id, String description, String attributeType, Number minimumValue, Number maximumValue) {
        super(id, description, attributeType);
        this.minimumValue = minimumValue;
        this.maximumValue = maximumValue;
    }

    /** The lower bound, or null. */
    public Number getMinimumValue() {
        return minimumValue;
    }

    /** The upper bound, or null. */
    public Number getMaximumValue() {
        return maximumValue;
    }
}
