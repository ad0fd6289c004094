/*
 * Identifies a join's column selection by a batch unit node, an input element and the primary
 * input element it is matched against; the primary element is added to equality, hashing and the
 * description.
 */
package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.base.workflow.WorkflowElement;

class JoinColumnSelectionKey extends InputElementLinkedColumnSelectionKey {
  private final WorkflowElement primaryInputElement;

  public JoinColumnSelectionKey(BatchUnitGraph.Node batchUnitNode, WorkflowElement inputElement, WorkflowElement primaryInputElement) {
    super(batchUnitNode, inputElement);
    this.primaryInputElement = primaryInputElement;
  }

  public WorkflowElement getPrimaryInputElement() {
    return primaryInputElement;
  }

  @Override
  protected String getBaseDescription() {
    // With a primary element named A and an input element named B, this gives "Match A and B
    // using".
    return "Match " + primaryInputElement.getName() +
           " and " + inputElement.getName() +
           " using";
  }

  @Override
  public int hashCode() {
    return super.hashCode() + primaryInputElement.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj)) {
      return false;
    }
    // The cast relies on super.equals having already rejected objects of another class, as the
    // root key's class check does.
    JoinColumnSelectionKey that = (JoinColumnSelectionKey) obj;
    return primaryInputElement.equals(that.primaryInputElement);
  }
}
