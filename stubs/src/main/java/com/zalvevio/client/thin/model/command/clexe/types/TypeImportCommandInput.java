// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.command.clexe.types;

public class TypeImportCommandInput extends UserClArg {
    public TypeImportCommandInput(String id, String displayName, String description) {
        super(id, displayName, description);
    }
}
