// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.command.clexe.types;

public class TypeIncludedScript extends UserClArg {
    public TypeIncludedScript(String id, String displayName, String description) {
        super(id, displayName, description);
    }
}
