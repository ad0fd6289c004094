// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.migration;

/** A change made when migrations are applied. */
public interface MigrationSimpleApplicable {
    void apply();
}
