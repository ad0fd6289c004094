// Stand-in for the absent workbench host.
package com.zalvevio.api.base.session;

/** Told once the program has finished starting. */
public interface LaunchObserver {
    void launchingIsDone();
}
