package com.zalvevio.progene.workflow.migration;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowConnection;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;

import java.util.List;
import java.util.Map;

/**
 * This context should be used to perform workflow changes related to an end migration.
 * 
 * Migrations record replacing elements and connections in the replacement maps, old -> new, and
 * may add additional elements and connections. The context also provides access to the parameter
 * configuration of a given element and retrieval of an algorithm by its class key.
 */
public interface EndMigrationContext {

  /**
   * Get the workflow to perform the changes on.
   */
  EditableWorkflow getWorkflow();

  /**
   * Fetch the parameters of the given element.
   */
  AlgoParameters getElementParameters(WorkflowElement object);

  /**
   * Retrieve the algorithm using its class key and current workbench state. The algorithm is only
   * returned if it is available in the workbench.
   * 
   * @return null if not available
   */
  Algo retrieveAlgo(String toClassKey);

  /**
   * Access the replacements for elements.
   * 
   * @return a map of ElementReplacements, old -> new
   */
  Map<EditableWorkflowElement, EditableWorkflowElement> getElementReplacements();

  /**
   * Access connections to replace.
   * 
   * @return a map of ConnectionReplacements, old -> new
   */
  Map<EditableWorkflowConnection, EditableWorkflowConnection> getConnectionReplacements();

  /**
   * Get additional elements to add to the workflow.
   */
  List<EditableWorkflowElement> getAdditionalElements();

  /**
   * Get additional connections to add to the workflow.
   */
  List<EditableWorkflowConnection> getAdditionalConnections();
}
