// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.command.clexe.types;

// One user argument of an external application's command line.
public abstract class UserClArg {
    private final String id;
    private final String displayName;
    private final String description;

    protected UserClArg(String id, String displayName, String description) {
        this.id = id;
        this.displayName = displayName;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }
}
