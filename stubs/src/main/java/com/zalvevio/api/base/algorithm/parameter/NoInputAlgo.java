// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.parameter;

/** Marks an algorithm that takes no input objects. */
public interface NoInputAlgo {
}
