// Stand-in for the absent workbench host.
package com.zalvevio.api.base.process;

/** A calculation that reports its progress. */
public interface ProgressMeasurable {
}
