// Stand-in for the absent workbench host.
package com.zalvevio.api.free.framework.preferences;

public final class PreferenceConstants {
    public static final PreferenceGroup GENERAL = new PreferenceGroup("General");
    public static final PreferenceGroup ADVANCED = new PreferenceGroup("Advanced");

    private PreferenceConstants() {
    }
}
