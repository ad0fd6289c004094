// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.util.toposort;

import java.util.Collection;

/** The successors of a node. */
public interface SuccessorFunction<T> {
    Collection<? extends T> getSuccessors(T node);
}
