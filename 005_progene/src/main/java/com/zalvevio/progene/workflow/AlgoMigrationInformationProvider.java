/*
 * Describes how a saved workflow element relates to the current algorithm it was built from, so
 * the element can be migrated. The old version comes from the stored element, while the new
 * version, class key, channels and parameter keys all come from the algorithm. Output handlers are
 * built from the algorithm's output channels alone. Input handlers join the input channels with
 * handlers for parameter keys read against the old parameters.
 */
package com.zalvevio.progene.workflow;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.Keys;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.clc.workflow.util.AbstractWorkflowElementInformationProvider;
import com.zalvevio.progene.base.workflow.util.WorkflowWorkbenchBaseTool;

import java.util.Collection;
import java.util.List;

public class AlgoMigrationInformationProvider extends AbstractWorkflowElementInformationProvider {

  /**
   * May be null: the subclass for deleted algorithms passes null and overrides every method here
   * that reads this field.
   */
  private final Algo algo;

  public AlgoMigrationInformationProvider(Algo algo, WorkflowElement workflowElement) {
    super(workflowElement);
    this.algo = algo;
  }

  public double getNewVersion() {
    return algo.getVersion();
  }

  /**
   * Keys are read against the default parameter object from getNewAlgoParameters, not against the
   * element's saved values.
   */
  public Collection<Key<?>> getParameterKeys() {
    return Keys.getAllKeys(algo, getNewAlgoParameters());
  }

  public Collection<? extends WorkflowHandler> getOutputHandlers() {
    return WorkflowWorkbenchBaseTool.channelsAsHandler(algo.getOutputChannels());
  }

  public Collection<? extends WorkflowHandler> getInputHandlers() {
    // The list from channelsAsHandler is appended to, so key handlers follow the channel handlers,
    // and the keys come from the old parameters rather than the new defaults.
    List<WorkflowHandler> handlers = WorkflowWorkbenchBaseTool.channelsAsHandler(algo.getInputChannels());
    handlers.addAll(WorkflowWorkbenchBaseTool.keysAsHandler(Keys.getAllKeys(algo, getOldAlgoParameters())));
    return handlers;
  }

  public AlgoParameters getNewAlgoParameters() {
    return algo.createNewDefaultParameterObject();
  }

  public String getClassKey() {
    return algo.getClassKey();
  }

  /**
   * Read from the stored element, whereas getNewVersion asks the algorithm, so the two can differ.
   */
  public double getOldVersion() {
    return workflowElement.getVersion();
  }

  public WorkflowElement getWorkflowElement() {
    return workflowElement;
  }
}
