/*
 * Callback taking a workflow and its needed migration; the manager dialog's implementation queues
 * the pair.
 */
package com.zalvevio.progene.workflow.manager;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.migration.WorkflowMigration;

public interface WorkflowManagerNeedMigrationListener {
  void needMigration(Workflow workflow, WorkflowMigration migration);
}
