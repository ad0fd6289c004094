// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

/**
 * A restriction every selection in the workbench must also pass (e.g. set by a server session).
 * startBlock/endBlock bracket work during which it must not change; the stand-in sets none.
 */
public final class GlobalRestrictionManager {
    private static final MultiSelectRestrictor ACCEPT_ALL = new MultiSelectRestrictor();
    private static int blocks;

    private GlobalRestrictionManager() {
    }

    public static synchronized void startBlock() {
        blocks++;
    }

    public static synchronized void endBlock() {
        if (blocks > 0) {
            blocks--;
        }
    }

    public static synchronized boolean isBlocked() {
        return blocks > 0;
    }

    public static MultiSelectRestrictor getRestrictor() {
        return ACCEPT_ALL;
    }
}
