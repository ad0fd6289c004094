// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.migration;

public abstract class WorkflowApiMigration<T, U> {
}
