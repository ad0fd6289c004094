// Stand-in for the absent workbench host.
package com.zalvevio.api.base.framework.installables;

/** Something that can be downloaded and installed. */
public interface Downloadable {
    String getId();
}
