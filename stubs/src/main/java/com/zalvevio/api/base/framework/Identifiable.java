// Stand-in for the absent workbench host.
package com.zalvevio.api.base.framework;

/** Something identified by a class key. */
public interface Identifiable {
    String getClassKey();
}
