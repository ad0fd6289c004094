// Stand-in for the absent workbench host.
package com.zalvevio.api.free.framework.preferences;

/** A page of the preferences dialog. */
public class PreferenceGroup {
    private final String name;

    public PreferenceGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
