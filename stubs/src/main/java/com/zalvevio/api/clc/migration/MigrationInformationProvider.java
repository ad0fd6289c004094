// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.migration;

import com.zalvevio.api.base.workflow.WorkflowElement;

/** What a migration needs to know about an element: its versions and class key. */
public interface MigrationInformationProvider {
    String getClassKey();

    double getOldVersion();

    double getNewVersion();

    WorkflowElement getWorkflowElement();
}
