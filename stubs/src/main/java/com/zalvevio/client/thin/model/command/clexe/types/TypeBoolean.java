// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.command.clexe.types;

public class TypeBoolean extends UserClArg {
    private boolean enabled;

    public TypeBoolean(String id, String displayName, String description, boolean enabled) {
        super(id, displayName, description);
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
