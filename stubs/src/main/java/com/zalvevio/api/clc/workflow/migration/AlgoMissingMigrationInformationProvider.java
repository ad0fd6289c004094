// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.migration;

public abstract class AlgoMissingMigrationInformationProvider {
}
