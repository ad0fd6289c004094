/*
 * Package-private callback receiving the workflow selected in a workflow list.
 */
package com.zalvevio.progene.workflow.manager;

import com.zalvevio.api.base.workflow.Workflow;

interface WorkflowManagerSelectionListener {
  void selected(Workflow workflow);
}
