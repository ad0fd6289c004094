// Stand-in for the absent workbench host.
package com.zalvevio.api.base.attribute_custom;

/** Creates custom attributes by kind. */
public final class CustomAttributeFactory {
    public static final String CHECKBOX = "Checkbox";
    public static final String TEXT = "Text";
    public static final String LIST = "List";
    public static final String NUMBER = "Number";
    public static final String BOUNDED_NUMBER = "Bounded number";
    public static final String DECIMAL_NUMBER = "Decimal number";
    public static final String BOUNDED_DECIMAL_NUMBER = "Bounded decimal number";
    public static final String HYPER_LINK = "Hyper Link";

    private CustomAttributeFactory() {
    }

    public static CustomAttribute createBooleanAttribute(String description, String id) {
        return new CustomAttribute(id, description, CHECKBOX);
    }

    public static CustomAttribute createStringAttribute(String description, String id) {
        return new CustomAttribute(id, description, TEXT);
    }

    public static CustomAttribute createHyperLinkAttribute(String description, String id) {
        return new CustomAttribute(id, description, HYPER_LINK);
    }

    public static CustomEnumAttribute createStringEnumAttribute(String description, String id, String[] values) {
        return new CustomEnumAttribute(id, description, values);
    }

    public static CustomNumberAttribute createIntegerAttribute(String description, String id) {
        return new CustomNumberAttribute(id, description, NUMBER, null, null);
    }

    public static CustomNumberAttribute createIntegerAttribute(String description, String id, Integer min, Integer max) {
        return new CustomNumberAttribute(id, description, BOUNDED_NUMBER, min, max);
    }

    public static CustomNumberAttribute createFloatAttribute(String description, String id) {
        return new CustomNumberAttribute(id, description, DECIMAL_NUMBER, null, null);
    }

    public static CustomNumberAttribute createFloatAttribute(String description, String id, Float min, Float max) {
        return new CustomNumberAttribute(id, description, BOUNDED_DECIMAL_NUMBER, min, max);
    }
}
