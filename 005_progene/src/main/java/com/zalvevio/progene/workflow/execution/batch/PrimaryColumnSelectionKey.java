/*
 * Column selection key for an input element whose metadata column defines the batch units; it adds
 * only a fixed description.
 */
package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.base.workflow.WorkflowElement;

class PrimaryColumnSelectionKey extends  InputElementLinkedColumnSelectionKey {
  public PrimaryColumnSelectionKey(BatchUnitGraph.Node batchUnitNode, WorkflowElement inputElement) {
    super(batchUnitNode, inputElement);
  }

  @Override
  protected String getBaseDescription() {
    return "Define batch units using metadata column";
  }
}
