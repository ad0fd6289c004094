// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.command.clexe.types;

import com.zalvevio.client.thin.model.clcurl.ClcUrlParameter;
import java.util.ArrayList;
import java.util.List;

public class TypeSafeFile extends UserClArg {
    private final List<ClcUrlParameter> clcUrlParameters = new ArrayList<>();

    public TypeSafeFile(String id, String displayName, String description) {
        super(id, displayName, description);
    }

    public List<ClcUrlParameter> getClcUrlParameters() {
        return clcUrlParameters;
    }
}
