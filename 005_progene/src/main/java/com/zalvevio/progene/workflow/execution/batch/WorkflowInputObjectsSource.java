/*
 * Defines one lookup that returns the input objects to run a workflow on for a given workflow
 * element.
 */
package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.free.actions.framework.execution.ExecutionLocalAccessor;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;

import java.util.Collection;

/** Source of workflow input objects for running a workflow on. */
public interface WorkflowInputObjectsSource {
  /**
   * Implementations may throw PersistenceException when loading the objects fails.
   */
  Collection<? extends WorkflowInputObject> getInputObjects(WorkflowElement workflowElement, ExecutionLocalAccessor executionLocalAccessor, Activity activity) throws PersistenceException;
}
