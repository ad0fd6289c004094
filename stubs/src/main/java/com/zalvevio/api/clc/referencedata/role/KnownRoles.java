// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.referencedata.role;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class KnownRoles {
    private final List<KnownRole> roles = new ArrayList<>();

    public KnownRoles(Collection<KnownRole> roles) {
        this.roles.addAll(roles);
    }

    public List<KnownRole> getKnownRoles() {
        return Collections.unmodifiableList(roles);
    }
}
