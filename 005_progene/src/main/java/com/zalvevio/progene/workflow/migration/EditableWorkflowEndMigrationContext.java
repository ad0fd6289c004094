/*
 * Collects the element and connection changes recorded by end migrations and writes them into one
 * editable workflow as a batch. Migrations read parameters through a per-element cache, resolve
 * algorithms via the workbench action manager, and fill the replacement maps and additional lists.
 * apply then removes replaced items, adds the new ones and clears the pending collections, so
 * later rounds can record and apply again. Element replacements are remembered across rounds,
 * which lets rebuilt connections and getReplacementFor point at the new elements.
 */
package com.zalvevio.progene.workflow.migration;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.migration.MigrationSimpleApplicable;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.workflow.WorkflowFactory;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowConnection;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.workflow.editor.util.WorkflowGraphTool;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class EditableWorkflowEndMigrationContext
    implements EndMigrationContext, MigrationSimpleApplicable {

  private final EditableWorkflow workflow;
  private final Map<EditableWorkflowElement, EditableWorkflowElement> elementReplacements =
      new HashMap<>();
  private final List<EditableWorkflowElement> additionalElements = new LinkedList<>();
  private final Map<EditableWorkflowConnection, EditableWorkflowConnection> connectionReplacements =
      new HashMap<>();
  private final List<EditableWorkflowConnection> additionalConnections = new LinkedList<>();
  private final Map<WorkflowElement, AlgoParameters> parameters =
      new HashMap<WorkflowElement, AlgoParameters>();
  /**
   * Every element replacement applied so far, old to new; unlike elementReplacements it is never
   * cleared.
   */
  private final Map<EditableWorkflowElement, EditableWorkflowElement> allElementReplacements =
      new HashMap<>();

  /**
   * Create an end context for the input workflow.
   */
  public EditableWorkflowEndMigrationContext(EditableWorkflow workflow) {
    this.workflow = workflow;
  }

  /**
   * Access the workflow to do changes against.
   */
  @Override
  public EditableWorkflow getWorkflow() {
    return workflow;
  }

  /**
   * Access already fetched parameters or fetch and cache them.
   */
  @Override
  public AlgoParameters getElementParameters(WorkflowElement element) {
    // A cached null counts as missing, so if toAlgoParameters returns null it is called again next
    // time.
    AlgoParameters value = parameters.get(element);
    if (value == null) {
      value = WorkflowBaseTool.toAlgoParameters(element);
      parameters.put(element, value);
    }
    return value;
  }

  /**
   * Find the algo associated with the given key, if the algo can be found / resolved.
   * 
   * @param classKey
   * @return null if not possible
   */
  @Override
  public Algo retrieveAlgo(String classKey) {
    // Requires a shared workbench manager; a missing action or one that is not an AlgoAction gives
    // null.
    ClcAction action =
        WorkbenchManager.getSharedInstance().getActionManager().getAction(classKey);
    if (!(action instanceof AlgoAction)) {
      return null;
    }
    return ((AlgoAction) action).createAlgo();
  }

  @Override
  public List<EditableWorkflowElement> getAdditionalElements() {
    return additionalElements;
  }

  @Override
  public List<EditableWorkflowConnection> getAdditionalConnections() {
    return additionalConnections;
  }

  @Override
  public Map<EditableWorkflowElement, EditableWorkflowElement> getElementReplacements() {
    return elementReplacements;
  }

  @Override
  public Map<EditableWorkflowConnection, EditableWorkflowConnection> getConnectionReplacements() {
    return connectionReplacements;
  }

  public void apply() {
    // Elements are handled first so allElementReplacements already holds this round's pairs when
    // connections are rebuilt below.
    if (!elementReplacements.isEmpty()) {
      workflow.removeElements(elementReplacements.keySet());
      workflow.addElements(elementReplacements.values());
      allElementReplacements.putAll(elementReplacements);
      elementReplacements.clear();
    }
    workflow.addElements(additionalElements);
    additionalElements.clear();
    if (!connectionReplacements.isEmpty()) {
      workflow.removeConnections(connectionReplacements.keySet());
      // Each replacement connection is recreated with both endpoints mapped through all element
      // replacements so far, copying references and priority. Example: if A was replaced by A2, a
      // recorded connection A->B is added as A2->B.
      workflow.addConnections(connectionReplacements.values().stream()
          .map(c -> {
            EditableWorkflowConnection n =
                WorkflowFactory.getInstance().createWorkflowConnection(
                    allElementReplacements.getOrDefault(c.getSource(), c.getSource()),
                    allElementReplacements.getOrDefault(c.getTarget(), c.getTarget()),
                    c.getInputReference(), c.getOutputReference());
            n.setPriority(c.getPriority());
            return n;
          }).collect(Collectors.toList()));
      connectionReplacements.clear();
    }
    workflow.addConnections(additionalConnections);
    additionalConnections.clear();
    // Runs once the graph is final, so every output element of the updated workflow passes through
    // ensureOutputNameSet.
    for (EditableWorkflowElement each : workflow.getWorkflowOutputs()) {
      WorkflowGraphTool.ensureOutputNameSet(each, workflow);
    }
  }

  /**
   * Returns null for elements not replaced in an applied round; pending replacements stay
   * invisible until apply runs.
   */
  public WorkflowElement getReplacementFor(WorkflowElement element) {
    return this.allElementReplacements.get(element);
  }
}
