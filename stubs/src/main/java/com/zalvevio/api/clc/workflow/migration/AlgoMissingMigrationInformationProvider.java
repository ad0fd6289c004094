// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.migration;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.migration.MigrationInformationProvider;

/** Stands for an element whose tool is not installed: nothing is known about it. */
public final class AlgoMissingMigrationInformationProvider implements MigrationInformationProvider {
    public static final AlgoMissingMigrationInformationProvider INSTANCE = new AlgoMissingMigrationInformationProvider();

    private AlgoMissingMigrationInformationProvider() {
    }

    @Override
    public String getClassKey() {
        return null;
    }

    @Override
    public double getOldVersion() {
        return 0;
    }

    @Override
    public double getNewVersion() {
        return 0;
    }

    @Override
    public WorkflowElement getWorkflowElement() {
        return null;
    }
}
