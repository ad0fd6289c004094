// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.migration.executors;

/** A migration that first has to be started to find what it would change. */
public interface MigrationExecutable extends MigrationApplicable {
    MigrationApplicable start();
}
