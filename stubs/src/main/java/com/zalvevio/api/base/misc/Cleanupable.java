// Stand-in for the absent workbench host.
package com.zalvevio.api.base.misc;

/** Holds resources to free when no longer used. */
public interface Cleanupable {
    void cleanup();
}
