package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.base.workflow.WorkflowElement;

/**
 * Identifies a column selection parameter within a batch unit graph. Equality ignores the input
 * elements of the node.
 */
public abstract class MetadataColumnSelectionKey {
  protected final BatchUnitGraph.Node batchUnitNode;

  public MetadataColumnSelectionKey(BatchUnitGraph.Node batchUnitNode) {
    this.batchUnitNode = batchUnitNode;
  }

  /** Gets the batch unit node this key belongs to. */
  public BatchUnitGraph.Node getBatchUnitNode() {
    return batchUnitNode;
  }

  /** Indicates whether this other key should be set along with the given one. */
  public abstract boolean isForSameOriginAs(MetadataColumnSelectionKey other);

  /** Indicates whether the column selection parameter for this key is attached to the given input element. */
  public abstract boolean isForInputElement(WorkflowElement inputElement);

  /** Gets the name of the input for this column selection key. */
  public abstract String getInputName();

  protected abstract String getBaseDescription();

  public String getDescription() {
    return getBaseDescription();
  }

  @Override
  public int hashCode() {
    // Consistent with equals: both ignore the node's input elements. Subclasses add their own
    // fields to this hash.
    return batchUnitNode.hashCodeIgnoringInputElements();
  }
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof MetadataColumnSelectionKey) {
      MetadataColumnSelectionKey that = (MetadataColumnSelectionKey) obj;
      // Exact class comparison means primary and join keys on the same node are never equal.
      // Subclasses can also cast after calling super.equals.
      return this.getClass() == that.getClass() && this.batchUnitNode.equalsIgnoringInputElements(that.batchUnitNode);
    } else {
      return false;
    }
  }

  public boolean isSameAs(MetadataColumnSelectionKey that) {
    return equals(that);
  }

  @Override
  public String toString() {
    return getDescription() + " (at " + batchUnitNode + ")";
  }

  public static WorkflowElement getInputElement(MetadataColumnSelectionKey columnSelectionKey) {
    // Null also fails this check, so a null key throws IllegalArgumentException.
    if (!(columnSelectionKey instanceof InputElementLinkedColumnSelectionKey)) {
      throw new IllegalArgumentException("Expected input-element-linked column selection keys, got " + columnSelectionKey);
    }
    return ((InputElementLinkedColumnSelectionKey) columnSelectionKey).getInputElement();
  }
}
