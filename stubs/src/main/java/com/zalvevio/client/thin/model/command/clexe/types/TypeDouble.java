// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.command.clexe.types;

public class TypeDouble extends UserClArg {
    private double doubleValue;

    public TypeDouble(String id, String displayName, String description, double doubleValue) {
        super(id, displayName, description);
        this.doubleValue = doubleValue;
    }

    public double getDoubleValue() {
        return doubleValue;
    }

    public void setDoubleValue(double doubleValue) {
        this.doubleValue = doubleValue;
    }
}
