// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.util.toposort;

public interface SuccessorFunction<T> {
}
