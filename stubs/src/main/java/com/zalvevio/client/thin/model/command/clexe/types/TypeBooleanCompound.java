// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.command.clexe.types;

// A switch that enables a wrapped argument.
public class TypeBooleanCompound extends TypeBoolean {
    private final UserClArg compoundUserArg;

    public TypeBooleanCompound(String id, String displayName, String description, boolean enabled, UserClArg compoundUserArg) {
        super(id, displayName, description, enabled);
        this.compoundUserArg = compoundUserArg;
    }

    public UserClArg getCompoundUserArg() {
        return compoundUserArg;
    }
}
