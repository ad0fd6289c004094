package com.zalvevio.progene.workflow.migration;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.keys.Keys;
import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.math.misc.Target;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.base.workflow.WorkflowTool;
import com.zalvevio.api.clc.migration.AbstractEndMigration;
import com.zalvevio.api.clc.migration.MigrationAdditionApplicationHolder;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.workflow.AlgoWorkflowElement;
import com.zalvevio.plugins.workflow.WorkflowFactory;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowConnection;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowHandler;
import com.zalvevio.progene.base.workflow.util.WorkflowWorkbenchBaseTool;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Implementing classes are performing the change of from one tool to another, which normally keeps
 * the intent and function. As not all tools share all parameters and keys, this class takes steps
 * to make sure parameters, locking information and connections are migrated, reporting errors when
 * things cannot be performed.
 */
public abstract class AbstractReplaceEndMigration extends AbstractEndMigration {

  /**
   * toClassKey is resolved through the context's retrieveAlgo. fromName is compared, ignoring
   * case, with the leading part of the old element name.
   */
  protected final String toClassKey;
  protected final String fromName;

  public AbstractReplaceEndMigration(double from, String fromName, String toClassKey) {
    super(from);
    this.toClassKey = toClassKey;
    this.fromName = fromName;
  }

  /**
   * Given the original name of the element as well as the new algorithm name, migrate the intended
   * name of the element, keeping the remainder of the original name.
   */
  protected String elementName(String oldName, String newName) {
    // Only a name that still starts with the old tool name is changed. If the split gives ("old
    // tool", " (2)") with fromName "Old Tool" and newName "New Tool", the result is "New Tool
    // (2)". A name the user changed keeps its left part.
    Pair<String, String> splitName = NameTools.splitElementName(oldName);
    String name = splitName.left().equalsIgnoreCase(fromName) ? newName : splitName.left();
    return name + splitName.right();
  }

  /**
   * Call the doMigrateParameters, reporting runtime failures as errors on the old element.
   */
  protected boolean migrateParameters(AlgoParameters parameters, AlgoParameters oldParameters,
      AlgoWorkflowElement oldElement, Target<String> errors) {
    try {
      if (!doMigrateParameters(parameters, oldParameters, errors)) {
        return false;
      } else {
        return true;
      }
    } catch (RuntimeException ex) {
      // The element name tells the user which element failed. Returning false stops doMigrate
      // before a new element is built.
      errors.put(ex.getMessage() + " on element: " + oldElement.getName());
      return false;
    }
  }

  /**
   * Perform migration, using old and new parameter set.
   */
  protected abstract boolean doMigrateParameters(AlgoParameters migratedParameters,
      AlgoParameters previousParameters, Target<String> errors);

  /**
   * Read from the old element and migrate locking information to the new element, based on
   * migrated values to a new parameter set.
   */
  protected boolean migrateLockingInformation(AlgoParameters parameters, WorkflowElement oldElement,
      WorkflowElement newElement, Target<String> errors) {
    try {
      Map<String, WorkflowRole> oldRoles = oldElement.getParametersByRole();
      Map<String, WorkflowRole> roles = newElement.getParametersByRole();
      // The roles are changed in place and stored only when the subclass asks for it. Otherwise
      // the new element keeps its own default roles.
      if (doMigrateLockingInformation(parameters, roles, oldRoles, errors)) {
        newElement.setParametersByRole(roles);
      }
      return true;
    } catch (RuntimeException ex) {
      // Returning false here makes doMigrate skip connection migration, and the element is not
      // replaced.
      errors.put(ex.getMessage() + " on element: " + oldElement.getName());
      return false;
    }
  }

  /**
   * Perform the migration of the roles / locking. The roles are modified in place, using the
   * oldRoles as reference.
   * 
   * @return whether the roles should be stored on the new element.
   */
  protected abstract boolean doMigrateLockingInformation(AlgoParameters parameters,
      Map<String, WorkflowRole> roles, Map<String, WorkflowRole> oldRoles, Target<String> errors);

  public static <T extends WorkflowHandler> Collection<T> getOutputHandlers(Algo algo) {
    return WorkflowWorkbenchBaseTool.channelsAsHandler(algo.getOutputChannels());
  }

  /**
   * Parameter keys count as input handlers alongside input channels, so connections to keys can be
   * matched too.
   */
  public static <T extends WorkflowHandler> Collection<T> getInputHandlers(Algo algo) {
    List<T> channelsAsHandler = WorkflowWorkbenchBaseTool.channelsAsHandler(algo.getInputChannels());
    channelsAsHandler.addAll(
        WorkflowWorkbenchBaseTool.keysAsHandler(Keys.getAllKeys(algo, algo.getParameters())));
    return channelsAsHandler;
  }

  /**
   * Is the new handler similar enough to the old handler.
   */
  public static boolean isCompatibleHandlerType(EditableWorkflowHandler newHandler,
      EditableWorkflowHandler oldHandler) {
    return WorkflowWorkbenchBaseTool.isConnectable(newHandler, oldHandler);
  }

  protected boolean migrateConnections(
      Map<EditableWorkflowConnection, EditableWorkflowConnection> newConnections,
      EditableWorkflow workflow, WorkflowElement fromElement, EditableWorkflowElement newElement,
      Algo newAlgo, Target<String> errors) {
    try {
      Collection<EditableWorkflowHandler> outputs = getOutputHandlers(newAlgo);
      Collection<EditableWorkflowHandler> inputs = getInputHandlers(newAlgo);
      // Connections that start at the old element (its outputs) and connections that end at it
      // (its inputs). Replacements are recorded in newConnections, old to new.
      Collection<EditableWorkflowConnection> sourceConnections =
          WorkflowTool.findConnectionForSource(workflow, fromElement);
      Collection<EditableWorkflowConnection> targetConnections =
          WorkflowTool.findConnectionForTarget(workflow, fromElement);
      if (!doMigrateConnections(newConnections, newElement, sourceConnections, targetConnections,
          outputs, inputs, errors)) {
        return false;
      }
      return true;
    } catch (RuntimeException ex) {
      errors.put(ex.getMessage());
      return false;
    }
  }

  protected abstract boolean doMigrateConnections(
      Map<EditableWorkflowConnection, EditableWorkflowConnection> newConnections,
      EditableWorkflowElement newWorkflowElement,
      Collection<EditableWorkflowConnection> fromSourceConnections,
      Collection<EditableWorkflowConnection> fromTargetConnections,
      Collection<EditableWorkflowHandler> newOutputs,
      Collection<EditableWorkflowHandler> newInputs, Target<String> errors);

  /**
   * Try to set an execution number not being used, starting at base. This call will call itself
   * with the next number if the resulting id is not unique.
   */
  protected void setUniqueExecutionNumber(EditableWorkflowElement newElement, int base,
      EditableWorkflow workflow, Collection<EditableWorkflowElement> elements) {
    // Execution numbers are tried from base upward until the resulting id is free. Example: base 3
    // with ids for 3 and 4 taken gives 5. Every taken number adds one recursion level.
    newElement.setExecutionNumber(base);
    String id = newElement.getId();
    if (workflow.getElementById(id) != null) {
      setUniqueExecutionNumber(newElement, base + 1, workflow, elements);
    } else {
      // Pending replacements are checked too, because they are not in the workflow until the
      // context applies them.
      Optional<EditableWorkflowElement> element =
          elements.stream().filter(e -> e.getId().equals(id)).findFirst();
      if (element.isPresent()) {
        setUniqueExecutionNumber(newElement, base + 1, workflow, elements);
      }
    }
  }

  protected boolean doMigrate(WorkflowElement object, Target<String> messages,
      Target<String> errors, MigrationAdditionApplicationHolder additionals) {
    // Only algo elements are migrated here. Anything else reports false.
    if (!(object instanceof AlgoWorkflowElement)) {
      return false;
    }
    AlgoWorkflowElement oldElement = (AlgoWorkflowElement) object;
    // The additionals must be an EndMigrationContext; any other holder fails with a
    // ClassCastException.
    EndMigrationContext context = (EndMigrationContext) additionals;
    EditableWorkflow workflow = context.getWorkflow();
    Map<EditableWorkflowElement, EditableWorkflowElement> elements =
        context.getElementReplacements();
    Map<EditableWorkflowConnection, EditableWorkflowConnection> connections =
        context.getConnectionReplacements();
    Algo newAlgo = context.retrieveAlgo(toClassKey);
    // Without the new algo the old element stays unchanged, and the error explains why.
    if (newAlgo == null) {
      errors.put("Unable to create required algo for migration.");
      return true;
    }
    // History is added before any migration step, so it is recorded even if a later step fails.
    addHistory("Changed element '" + oldElement.getName() + "' from " + fromName + " (" + from()
        + ") to " + newAlgo.getName() + " (" + newAlgo.getVersion() + ")", null);
    AlgoParameters parameters = newAlgo.createNewDefaultParameterObject();
    if (migrateParameters(parameters, context.getElementParameters(object), oldElement, errors)) {
      String newName = elementName(oldElement.getName(), newAlgo.getName());
      EditableWorkflowElement newElement =
          WorkflowFactory.getInstance().createWorkflowElement(toClassKey, newName);
      WorkbenchManager workbenchManager = WorkbenchManager.getSharedInstance();
      if (workbenchManager != null) {
        WorkflowWorkbenchTool.adoptWorkflowElement(newElement, workbenchManager);
      }
      WorkflowElementBeanParameterInternal bean =
          WorkflowElementBeanParameterInternal.createFrom(parameters);
      newElement.setParameters(bean);
      // Starting from the old element's number keeps that number whenever it is still free.
      setUniqueExecutionNumber(newElement, WorkflowWorkbenchTool.getExecutionNumber(oldElement),
          workflow, elements.values());
      newElement.setLocation(oldElement.getLocation());
      if (migrateLockingInformation(parameters, oldElement, newElement, errors)
          && migrateConnections(connections, workflow, oldElement, newElement, newAlgo, errors)) {
        // The replacement is queued only when locking and connections both migrated and the new
        // element is valid. The raw Map cast allows the AlgoWorkflowElement key.
        if (newElement.isValid()) {
          messages.put("The element '" + oldElement.getName() + "' will be changed from "
              + fromName + " (" + from() + ") to " + newAlgo.getName() + " ("
              + newAlgo.getVersion() + ").");
          ((Map) elements).put(oldElement, newElement);
        }
      }
    }
    // True even when the element was not replaced; the failures are carried in errors.
    return true;
  }
}
