// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.command.clexe.types;

public class TypeString extends UserClArg {
    private String value;

    public TypeString(String id, String displayName, String description, String value) {
        super(id, displayName, description);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
