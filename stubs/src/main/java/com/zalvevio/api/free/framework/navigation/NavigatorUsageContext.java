// Stand-in for the absent workbench host.
package com.zalvevio.api.free.framework.navigation;

/** A place where a navigator may be offered (wizard inputs, track lists, ...). */
public class NavigatorUsageContext {
    private final String id;

    public NavigatorUsageContext(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
