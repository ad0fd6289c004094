// Stand-in for the absent workbench host.
package com.zalvevio.api.base.attribute_custom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An attribute whose value is one from a list. */
public class CustomEnumAttribute extends CustomAttribute {
    private static final long serialVersionUID = 1L;
    private final List<Serializable> validValues = new ArrayList<>();

    public CustomEnumAttribute(String id, String description, Serializable[] values) {
        super(id, description, CustomAttributeFactory.LIST);
        validValues.addAll(Arrays.asList(values));
    }

    public Serializable[] getValidValues() {
        return validValues.toArray(new Serializable[0]);
    }

    public void addValueDefinition(Serializable value) {
        if (!validValues.contains(value)) {
            validValues.add(value);
        }
    }

    public void removeValueDefinition(Serializable value) {
        validValues.remove(value);
    }
}
