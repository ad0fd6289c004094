/*
 * Stands in for an element whose algorithm is gone. It passes null as the algorithm and reports
 * the element's own version and class key as the new ones. It offers no input or output handlers
 * and no parameter keys, so nothing can be mapped onto a new algorithm.
 */
package com.zalvevio.progene.workflow;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowHandler;

import java.util.Collection;
import java.util.Collections;

public class DeletedAlgoMigrationInformationProvider extends AlgoMigrationInformationProvider {

  public DeletedAlgoMigrationInformationProvider(WorkflowElement element) {
    super(null, element);
  }

  @Override
  public double getNewVersion() {
    return workflowElement.getVersion();
  }

  @Override
  public String getClassKey() {
    return workflowElement.getClassKey();
  }

  @Override
  public Collection<? extends WorkflowHandler> getOutputHandlers() {
    return Collections.emptySet();
  }

  @Override
  public Collection<? extends WorkflowHandler> getInputHandlers() {
    return Collections.emptySet();
  }

  /**
   * An empty parameter object rather than null, so callers still receive an object to read.
   */
  @Override
  public AlgoParameters getNewAlgoParameters() {
    return new AlgoParameters();
  }

  @Override
  public Collection<Key<?>> getParameterKeys() {
    return Collections.emptySet();
  }

}
