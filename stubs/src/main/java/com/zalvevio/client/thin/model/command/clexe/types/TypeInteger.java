// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.command.clexe.types;

public class TypeInteger extends UserClArg {
    private Integer integerValue;

    public TypeInteger(String id, String displayName, String description, Integer integerValue) {
        super(id, displayName, description);
        this.integerValue = integerValue;
    }

    public Integer getIntegerValue() {
        return integerValue;
    }

    public void setIntegerValue(int integerValue) {
        this.integerValue = integerValue;
    }
}
