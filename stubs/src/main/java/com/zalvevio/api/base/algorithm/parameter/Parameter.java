// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.parameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A stored algorithm parameter: its description and its values. */
public class Parameter<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String option;
    private final Class<T> type;
    private final String shortDescription;
    private final String longDescription;
    private final ParameterValueDefinition<? super T> valueDefinition;
    private final boolean mandatory;
    private String role;
    private final List<T> values = new ArrayList<>();

    public Parameter(String option, Class<T> type, String shortDescription, String longDescription,
                     ParameterValueDefinition<? super T> valueDefinition, boolean mandatory, List<? extends T> values) {
        this.option = option;
        this.type = type;
        this.shortDescription = shortDescription;
        this.longDescription = longDescription;
        this.valueDefinition = valueDefinition;
        this.mandatory = mandatory;
        if (values != null) {
            this.values.addAll(values);
        }
    }

    /** The parameter's name (its key). */
    public String getOption() {
        return option;
    }

    public Class<T> getType() {
        return type;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public ParameterValueDefinition<? super T> getValueDefinition() {
        return valueDefinition;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /** The first value, or null. */
    public T getValue() {
        return values.isEmpty() ? null : values.get(0);
    }

    public List<T> getValues() {
        return Collections.unmodifiableList(new ArrayList<>(values));
    }

    public void setValue(T value) {
        values.clear();
        if (value != null) {
            values.add(value);
        }
    }

    /** Replaces the values; each must be of the parameter's type. */
    public void setValues(List<?> newValues) {
        List<T> checked = new ArrayList<>();
        if (newValues != null) {
            for (Object o : newValues) {
                if (o != null && type != null && !type.isInstance(o)) {
                    throw new IllegalArgumentException("Value " + o + " is not a " + type.getName() + " for " + option);
                }
                @SuppressWarnings("unchecked")
                T t = (T) o;
                checked.add(t);
            }
        }
        values.clear();
        values.addAll(checked);
    }

    /** A copy with the same description and values. */
    public Parameter<T> copy() {
        Parameter<T> p = new Parameter<>(option, type, shortDescription, longDescription, valueDefinition, mandatory, values);
        p.role = role;
        return p;
    }

    @Override
    public String toString() {
        return option + "=" + values;
    }
}
