// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.parameter;

import java.io.Serializable;

/** A value definition given by its text alone; every value is allowed. */
public class SimpleParameterValueDefinitionBean<T> implements ParameterValueDefinition<T>, Serializable {
    private static final long serialVersionUID = 1L;
    private String definition;

    public SimpleParameterValueDefinitionBean() {
    }

    public SimpleParameterValueDefinitionBean(String definition) {
        this.definition = definition;
    }

    @Override
    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    @Override
    public boolean isValid(T value) {
        return true;
    }

    @Override
    public String toString() {
        return definition == null ? "" : definition;
    }
}
