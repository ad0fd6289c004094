// Stand-in for the absent workbench host.
package com.zalvevio.api.base.persistence.model;

/** Something with a persistent id. */
public interface Identified {
    String getId();
}
