// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes;

public interface ClcObjectLockOwner {
    String getName();

    String getDescription();
}
