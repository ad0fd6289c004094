// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.command.clexe.types;

public class TypeContextSubstitute extends UserClArg {
    public TypeContextSubstitute(String id, String displayName, String description) {
        super(id, displayName, description);
    }
}
