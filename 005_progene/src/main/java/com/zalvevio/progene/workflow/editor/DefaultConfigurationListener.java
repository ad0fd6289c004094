/*
 * Gathers the configuration changes the wizard reports per element and applies them together once
 * configuration is done. configurationFinished compares each element's new locking, parameters and
 * parameter names with its current ones. Any difference records the element with its configuration
 * in ConfigurationCollector and sets that kind's flag. configurationDone does nothing unless a
 * flag is set; otherwise it maps the collected configurations onto matching elements of the added
 * groups and applies everything on the event dispatch thread inside one undo block. Parameters go
 * through the EditableWorkflowManager; locking and names are set directly on the element, each
 * with a history entry.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.CreateMap;
import com.zalvevio.api.base.util.FilterTools;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationListenerAdapter;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationObject;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowGroup;
import com.zalvevio.progene.workflow.manager.configure.WorkflowConfigurationWizardState;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class DefaultConfigurationListener extends WorkflowConfigurationListenerAdapter {

    private final Workflow workflow;
    private final WorkbenchManager manager;
    /**
     * Groups registered through addAdditionalGroup; they are read only when configurationDone
     * applies changes.
     */
    private final Collection<EditableWorkflowGroup> additionalGroups;
    private final EditableWorkflowManager workflowManager;
    /**
     * Lives as long as the listener and is never cleared, so entries and flags accumulate across
     * configurationFinished calls.
     */
    private final ConfigurationCollector configurationCollector;

    public DefaultConfigurationListener(Workflow workflow, WorkbenchManager manager, EditableWorkflowManager workflowManager) {
        this.workflow = workflow;
        this.manager = manager;
        this.workflowManager = workflowManager;
        this.additionalGroups = CreateList.of();
        this.configurationCollector = new ConfigurationCollector();
    }

    public void configurationDone() {

        if (configurationCollector.hasChanges()) {
            addAdditionalGroups();
            applyChanges();
        }
    }

    protected void applyChanges() {

        try {
            // executeAndWait blocks the caller until the changes are applied; an interruption is
            // only logged as a warning, not rethrown.
            Edt.executeAndWait(new Runnable() {
                public void run() {
                    ((EditableWorkflow) workflow).startUndoBlock("Configure elements");
                    // Runs between startUndoBlock and endUndoBlock so all element updates fall
                    // under the single "Configure elements" block.
                    doApplyChanges();
                    ((EditableWorkflow) workflow).endUndoBlock();
                }
            });
        } catch (InterruptedException e) {
            ClcLogger.getLogger(ClcLogger.Workflow, DefaultConfigurationListener.class).warn("Unexpected interruption", e);
        }
    }

    protected void doApplyChanges() {

        // For each collected element, locking is applied first, then parameters, then names.
        for (Map.Entry<WorkflowElement, WorkflowConfigurationObject> entry : configurationCollector) {

            WorkflowElement workflowElement = entry.getKey();
            WorkflowConfigurationObject configuration = entry.getValue();
            // The flags are collector-wide, so a locking change on one element makes locking be
            // reapplied to every collected element; setLockingInformation then skips elements
            // whose net locking is unchanged.
            if (configurationCollector.lockingHasChanged) {
                setLockingInformation(workflowElement, configuration);
            }
            if (configurationCollector.parameterHaveChanged) {
                // New values come from the wizard's configuration and old values are read from the
                // element, so the manager receives both sides of the change.
                WorkflowElementBeanParameterInternal newParameters = WorkflowElementBeanParameterInternal.createFrom(configuration.getParameters());
                WorkflowElementBeanParameterInternal oldParameters = WorkflowElementBeanParameterInternal.getFrom(workflowElement);
                setParameters(workflowElement, newParameters, oldParameters);
            }
            if (configurationCollector.parameterNamesHaveChanged) {
                setParameterNames(workflowElement, configuration);
            }
        }
    }


    /**
     * Overridable so subclasses can route parameter updates elsewhere; the default casts the
     * element to EditableWorkflowElement and delegates to the manager.
     */
    protected void setParameters(WorkflowElement workflowElement,
                                 WorkflowElementBeanParameterInternal newParameters,
                                 WorkflowElementBeanParameterInternal oldParameters) {
        workflowManager.configureElement((EditableWorkflowElement) workflowElement,
                newParameters, oldParameters);
    }

    /**
     * Assumes the workflow is an EditableWorkflow.
     */
    protected void addHistory(Workflow workflow, HistoryEntry historyEntry) {
        ((EditableWorkflow) workflow).addHistory(historyEntry);
    }

    /**
     * Names from the new map override the existing names on equal keys. History records
     * the filtered old names against the new ones.
     */
    private void setParameterNames(WorkflowElement workflowElement, WorkflowConfigurationObject configuration) {

        Map<String, String> newParameterNames = configuration.getParameterNames();
        // Example: existing names {a:A, b:B} and new {b:X} give oldParameterNames filtered by key
        // b, a merged map {a:A, b:X}, and history recording b going from its old name to X.
        Map<String, String> oldParameterNames = WorkflowWorkbenchTool.filter(workflowElement.getParameterNames(), newParameterNames.keySet());
        Map<String, String> netNewParameterNames = new HashMap<String, String>(workflowElement.getParameterNames());
        netNewParameterNames.putAll(newParameterNames);
        workflowElement.setParameterNames(netNewParameterNames);
        HistoryEntry historyEntry = new HistoryEntry("Parameter names for " + workflowElement.getName(), manager);
        WorkflowHistoryTool.enrichParameterNamesHistory(historyEntry, oldParameterNames, newParameterNames);
        addHistory(workflow, historyEntry);
    }

    /**
     * Merges the wizard's locking into the element's current role map, where the clear marker
     * removes a key instead of storing it.
     */
    private void setLockingInformation(WorkflowElement element,
                                       WorkflowConfigurationObject configuration) {

        Map<String, Parameter<?>> newParametersMap = configuration.getParameters().asMap();
        Map<String, WorkflowRole> newLocking = configuration.getLocking();
        Map<String, WorkflowRole> oldLocking = element.getParametersByRole();
        Map<String, WorkflowRole> netNewLocking = new HashMap<String, WorkflowRole>(oldLocking);

        for (Map.Entry<String, WorkflowRole> incoming : newLocking.entrySet()) {
            String uniqueKey = incoming.getKey();
            WorkflowRole incomingRole = incoming.getValue();
            // Compared by reference to the clear marker. Example: old {p:R1, q:R2} and incoming
            // {p:CLEAR, r:R3} give {q:R2, r:R3}.
            if (incomingRole != WorkflowConfigurationWizardState.WORKFLOW_ROLE_CLEAR) {
                netNewLocking.put(uniqueKey, incomingRole);
            } else {
                netNewLocking.remove(uniqueKey);
            }
        }
        // An unchanged net map leaves the element untouched and adds no history.
        if (!netNewLocking.equals(oldLocking)) {
            element.setParametersByRole(netNewLocking);
            HistoryEntry hEntry = new HistoryEntry("Parameter locking for " + element.getName(), manager);
            boolean hasChanges = WorkflowHistoryTool.enrichLockingHistory(hEntry, oldLocking, netNewLocking, newParametersMap);
            // The new locking is already set on the element; only the history entry depends on
            // enrichLockingHistory reporting changes.
            if (hasChanges) {
                addHistory(workflow, hEntry);
            }
        }
    }

    private void addAdditionalGroups() {

        for (EditableWorkflowGroup group : additionalGroups) {
            List<EditableWorkflowElement> elements = group.getElements();
            // Each group's elements are passed to the collector, which maps collected
            // configurations onto matching elements.
            configurationCollector.addAdditionalGroups(elements);
        }
    }

    /**
     * The three checks run independently, so one element can set several flags; each check stores
     * the same configuration object for it.
     */
    public void configurationFinished(WorkflowConfigurationObject configurationObject, WorkflowElement element) {
        checkLockChanges(configurationObject, element);
        checkParameterChanges(configurationObject, element);
        checkParameterName(configurationObject, element);
    }

    private void checkParameterName(WorkflowConfigurationObject configurationObject, WorkflowElement element) {

        Map<String, String> newParamaterNames = configurationObject.getParameterNames();
        // Only the new map's keys are compared, so existing names absent from the new map never
        // count as a change.
        Map<String, String> oldParameterNames = WorkflowWorkbenchTool.filter(element.getParameterNames(), newParamaterNames.keySet());
        if (!newParamaterNames.equals(oldParameterNames)) {
            configurationCollector.addParameterNamesChanged(element, configurationObject);
        }
    }

    private void checkParameterChanges(WorkflowConfigurationObject configurationObject, WorkflowElement element) {

        WorkflowElementBeanParameterInternal newParameters = WorkflowElementBeanParameterInternal.createFrom(configurationObject.getParameters());
        WorkflowElementBeanParameterInternal oldParameters = WorkflowElementBeanParameterInternal.getFrom(element);
        if (areParametersDifferent(newParameters, oldParameters)) {
            configurationCollector.addParameterChange(element, configurationObject);
        }
    }

    private void checkLockChanges(WorkflowConfigurationObject configurationObject, WorkflowElement element) {

        Map<String, WorkflowRole> newLocking = configurationObject.getLocking();
        // Locking is compared the same way; an entry set to the clear marker differs from any
        // stored role and so counts as a change.
        Map<String, WorkflowRole> parametersByRole = WorkflowWorkbenchTool.filter(element.getParametersByRole(), newLocking.keySet());
        if (!parametersByRole.equals(newLocking)) {
            configurationCollector.addLockingChange(element, configurationObject);
        }
    }

    /**
     * Only keys in the new map are checked, and the first differing parameter returns true; keys
     * present only in the old map are ignored.
     */
    private boolean areParametersDifferent(WorkflowElementBeanParameterInternal newP, WorkflowElementBeanParameterInternal oldP) {

        Map<String, Parameter<?>> newMap = newP.getInternalAlgoParameters();
        Map<String, Parameter<?>> oldMap = oldP.getInternalAlgoParameters();
        for (Map.Entry<String, Parameter<?>> each : newMap.entrySet()) {
            Parameter<?> newParameter = each.getValue();
            Parameter<?> oldParameter = oldMap.get(each.getKey());
            // Example: a parameter present in the new map but missing from the old one is an
            // exclusive null, so the result is true.
            if (isExclusiveNull(newParameter, oldParameter) || areParameterValuesDifferent(newParameter, oldParameter)) {
                return true;
            }
        }
        return false;
    }

    private boolean areParameterValuesDifferent(Parameter<?> newParameter, Parameter<?> oldParameter) {

        // Values and roles are compared null-safely; if either parameter is null this returns
        // false and isExclusiveNull decides instead.
        return newParameter != null && oldParameter != null &&
                (!Null.equals(newParameter.getValues(), oldParameter.getValues())
                        || !StringUtils.equals(newParameter.getRole(), oldParameter.getRole()));
    }

    /**
     * True when exactly one of the two is null.
     */
    private boolean isExclusiveNull(Parameter<?> newParameter, Parameter<?> oldParameter) {
        return (newParameter == null && oldParameter != null) ||
                newParameter != null && oldParameter == null;
    }

    void addAdditionalGroup(EditableWorkflowGroup group) {
        this.additionalGroups.add(group);
    }

    void removeAdditionalGroup(EditableWorkflowGroup group) {
        this.additionalGroups.remove(group);
    }

    /**
     * Keyed by element; a later add for the same element overwrites its configuration. The three
     * flags record which kinds of change were seen.
     */
    private static final class ConfigurationCollector implements
            Iterable<Map.Entry<WorkflowElement, WorkflowConfigurationObject>> {
        private final Map<WorkflowElement, WorkflowConfigurationObject> configurations;
        private boolean parameterHaveChanged = false;
        private boolean parameterNamesHaveChanged = false;
        private boolean lockingHasChanged = false;

        private ConfigurationCollector() {
            this.configurations = CreateMap.of();
        }

        private boolean hasChanges() {
            return parameterHaveChanged || parameterNamesHaveChanged || lockingHasChanged;
        }

        public Iterator<Map.Entry<WorkflowElement, WorkflowConfigurationObject>> iterator() {
            return configurations.entrySet().iterator();
        }

        /**
         * For each collected element, any matching element in the group is mapped to that
         * element's configuration.
         */
        private void addAdditionalGroups(List<EditableWorkflowElement> elements) {

            Set<WorkflowElement> keySet = configurations.keySet();
            for (WorkflowElement workflowElement : keySet) {
                EditableWorkflowElement sameElement = findSameElement(elements, workflowElement);
                if (sameElement != null) {
                    configurations.put(sameElement, configurations.get(workflowElement));
                }
            }
        }

        private EditableWorkflowElement findSameElement(List<EditableWorkflowElement> elements, WorkflowElement e) {

            return (EditableWorkflowElement) IterableTools.filter(elements, FilterTools.identityFilter(e));
        }

        private void addLockingChange(
                WorkflowElement element,
                WorkflowConfigurationObject configurationObject) {

            configurations.put(element, configurationObject);
            lockingHasChanged = true;
        }

        private void addParameterChange(
                WorkflowElement element,
                WorkflowConfigurationObject configurationObject) {

            configurations.put(element, configurationObject);
            parameterHaveChanged = true;
        }

        private void addParameterNamesChanged(WorkflowElement element, WorkflowConfigurationObject
                configurationObject) {

            configurations.put(element, configurationObject);
            parameterNamesHaveChanged = true;
        }
    }
}
