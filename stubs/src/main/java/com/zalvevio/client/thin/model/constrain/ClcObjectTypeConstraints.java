// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.constrain;

import java.util.HashSet;
import java.util.Set;

public class ClcObjectTypeConstraints {
    private final Set<ClcObjectTypeConstraint> constraints = new HashSet<>();

    public Set<ClcObjectTypeConstraint> getObjectTypeConstraints() {
        return constraints;
    }
}
