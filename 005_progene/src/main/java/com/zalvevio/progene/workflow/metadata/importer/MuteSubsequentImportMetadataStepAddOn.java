/*
 * Decides whether a workflow element should be muted as an execution step. It is muted exactly
 * when it is the import-metadata element of one of the import-metadata definitions found among the
 * input's connections. Null connections or no definitions mean it is not muted.
 */
package com.zalvevio.progene.workflow.metadata.importer;

import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflow.execution.MuteWorkflowElementInput;
import com.zalvevio.api.clc.workflow.execution.MuteWorkflowElementStepAddOn;

import java.util.Collection;

public class MuteSubsequentImportMetadataStepAddOn implements MuteWorkflowElementStepAddOn {

  public static final MuteSubsequentImportMetadataStepAddOn INSTANCE = new MuteSubsequentImportMetadataStepAddOn();

  @Override
  public boolean isMuteElementStep(MuteWorkflowElementInput input) {
    Collection<? extends WorkflowConnection> connections = input.getConnections();
    if (connections == null) {
      return false;
    }
    Collection<ImportMetadataDefinition> definitions =
        ImportMetadataDefinitions.getImportMetadataDefinitions(connections);
    if (definitions.isEmpty()) {
      return false;
    }
    WorkflowElement element = input.getElement();
    for (ImportMetadataDefinition definition : definitions) {
      WorkflowElement curElement = definition.getImportMetadataElement();
      // Matching uses equals, so an equal element counts even if it is another instance.
      if (element.equals(curElement)) {
        return true;
      }
    }
    return false;
  }

}
