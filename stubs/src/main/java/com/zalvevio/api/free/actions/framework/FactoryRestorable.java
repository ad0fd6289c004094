// Stand-in for the absent workbench host.
package com.zalvevio.api.free.actions.framework;

/** A wizard step whose settings can be reset to their defaults. */
public interface FactoryRestorable {
    boolean canRestore();

    void restoreToFactory();
}
