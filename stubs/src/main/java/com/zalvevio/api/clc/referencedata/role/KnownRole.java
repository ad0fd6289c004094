// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.referencedata.role;

/** A role name that reference data can fill. */
public class KnownRole {
    private final String role;

    public KnownRole(String role) {
        this.role = role;
    }

    public String getRole() {
        return role;
    }
}
