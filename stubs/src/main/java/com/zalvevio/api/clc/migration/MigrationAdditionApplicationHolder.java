// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.migration;

/** Collects the changes a migration wants made when migrations are applied. */
public interface MigrationAdditionApplicationHolder {
    void add(MigrationSimpleApplicable applicable);
}
