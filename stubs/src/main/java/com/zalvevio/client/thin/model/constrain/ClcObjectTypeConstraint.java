// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.constrain;

import java.util.HashSet;
import java.util.Set;

public class ClcObjectTypeConstraint {
    private final String allowedObjectClassName;
    private final Set<String> allowedSubtypeNames = new HashSet<>();

    public ClcObjectTypeConstraint(String allowedObjectClassName) {
        this.allowedObjectClassName = allowedObjectClassName;
    }

    public String getAllowedObjectClassName() {
        return allowedObjectClassName;
    }

    public Set<String> getAllowedSubtypeNames() {
        return allowedSubtypeNames;
    }
}
