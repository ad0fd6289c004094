// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

/**
 * A restriction every selection in the workbench must also pass (e.g. set by a server session).
 * startBlock/endBlock bracket work during which it must not change; the stand-in's restriction
 * accepts everything and never changes, so they have nothing to hold back.
 */
public final class GlobalRestrictionManager {
    private static final MultiSelectRestrictor ACCEPT_ALL = new MultiSelectRestrictor();

    private GlobalRestrictionManager() {
    }

    public static void startBlock() {
    }

    public static void endBlock() {
    }

    public static MultiSelectRestrictor getRestrictor() {
        return ACCEPT_ALL;
    }
}
