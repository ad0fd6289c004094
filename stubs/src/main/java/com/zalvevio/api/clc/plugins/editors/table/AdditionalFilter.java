// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.table;

/** An extra row filter of a search table. */
public interface AdditionalFilter {
    /** Whether the filter is on. */
    boolean isActive();

    /** Whether a model row passes. */
    boolean shouldInclude(int row);
}
