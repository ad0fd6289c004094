// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.parameter;

/** A named reference (a clc url) to a data object or file. */
public interface ClcUrlBean {
    String getName();

    String getUrl();
}
