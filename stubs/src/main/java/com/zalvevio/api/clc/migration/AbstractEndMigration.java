// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.migration;

import com.zalvevio.api.base.workflow.WorkflowElement;

/** A migration of one workflow element (e.g. a tool whose element changed) from a version. */
public abstract class AbstractEndMigration extends Migration<WorkflowElement> {
    protected AbstractEndMigration(double from) {
        super(from, from);
    }
}
