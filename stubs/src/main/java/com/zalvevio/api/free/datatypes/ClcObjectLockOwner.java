// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes;

// Whoever holds the lock on an object (a process, an editor), as shown to the user.
public interface ClcObjectLockOwner {
    default String getName() {
        return getClass().getSimpleName();
    }

    String getDescription();
}
