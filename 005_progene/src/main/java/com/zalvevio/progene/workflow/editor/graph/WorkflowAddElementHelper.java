/*
 * Adds a batch of workflow elements, outputs, inputs, connections and groups to an editable
 * workflow within one undo block. An instance comes from create and is filled through the fluent
 * with... setters, or through from, which also supplies groups and per-element coordinates. It is
 * then applied by done. done brackets the work with start and end calls to the workflow's
 * bulk-addition listeners. It adds elements, outputs and inputs in that order, reports every added
 * element to those listeners, then adds connections and finally groups. Before being added, every
 * element and group gets its execution number adjusted against those already present.
 */
package com.zalvevio.progene.workflow.editor.graph;

import com.zalvevio.api.base.math.misc.DoubleDouble;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.CreateMap;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectListener;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowConnection;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowGroup;
import com.zalvevio.progene.workflow.editor.EditableWorkflowManager;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class WorkflowAddElementHelper {
    private final EditableWorkflow workflow;
    private final WorkbenchManager manager;
    private final EditableWorkflowManager workflowManager;

    /**
     * Each collection starts as an empty list so done can call size() when a setter was never
     * used. The setters store whatever collection they are given.
     */
    private Collection<EditableWorkflowElement> elements = CreateList.<EditableWorkflowElement>of();
    private Collection<EditableWorkflowConnection> connections = CreateList.<EditableWorkflowConnection>of();
    private Collection<EditableWorkflowElement> inputs = CreateList.<EditableWorkflowElement>of();
    private Collection<EditableWorkflowElement> outputs = CreateList.<EditableWorkflowElement>of();
    private Collection<EditableWorkflowGroup> groups = CreateList.<EditableWorkflowGroup>of();
    /**
     * Maps an element's unique id to a coordinate array whose indices 0 and 1 are x and y. It is
     * only filled through from.
     */
    private Map<String, double[]> coordinates = CreateMap.of();

    private WorkflowAddElementHelper(EditableWorkflow workflow, WorkbenchManager manager, EditableWorkflowManager workflowManager) {
        this.workflow = workflow;
        this.manager = manager;
        this.workflowManager = workflowManager;
    }

    public static WorkflowAddElementHelper create(EditableWorkflow workflow, WorkbenchManager manager, EditableWorkflowManager workflowManager) {
        return new WorkflowAddElementHelper(workflow, manager, workflowManager);
    }

    public WorkflowAddElementHelper withElements(Collection<EditableWorkflowElement> elements) {
        this.elements = elements;
        return this;
    }

    /**
     * Replaces all six fields with the transferable's own collections; their contents are not
     * copied.
     */
    WorkflowAddElementHelper from(WorkflowTransferable workflowTransferable) {
       this.elements = workflowTransferable.elements;
       this.inputs = workflowTransferable.inputs;
       this.outputs = workflowTransferable.outputs;
       this.groups = workflowTransferable.groups;
       this.connections = workflowTransferable.connections;
       this.coordinates = workflowTransferable.coords;
        return this;
    }

    public WorkflowAddElementHelper withOutputs(Collection<EditableWorkflowElement> outputs) {
        this.outputs = outputs;
        return this;
    }

    public WorkflowAddElementHelper withConnections(Collection<EditableWorkflowConnection> connections) {
        this.connections = connections;
        return this;
    }

    public WorkflowAddElementHelper withInputs(Collection<EditableWorkflowElement> inputs) {
        this.inputs = inputs;
        return this;
    }

    /**
     * The undo block is opened before any listener is notified. endUndoBlock is reached only when
     * every addition completes. endBulkAddition runs in the finally block, so listeners that got
     * startBulkAddition always get the matching end call.
     */
    public void done() {
        workflow.startUndoBlock("import elements");
        // The listener list is collected once, so the same listeners receive start,
        // allElementsAdded and end.
        final Collection<BulkAdditionToWorkflowObjectListener> listener = getDetailedWorkflowListener();
        for (BulkAdditionToWorkflowObjectListener each : listener) {
            each.startBulkAddition();
        }
        try {
            Collection<EditableWorkflowElement> collectedElements = CreateList.of();
            // Each category is initialised with the workbench manager first. It is then checked
            // against its own existing set in the workflow: elements against elements, outputs
            // against outputs, inputs against inputs.
            if (elements.size() > 0) {
                WorkflowWorkbenchTool.initWorkflowElements(elements, manager);
                Collection<EditableWorkflowElement> elementsToAdd = ensureCorrectElements(elements, workflow.getWorkflowElements());
                workflowManager.addWorkflowElements(elementsToAdd);
                collectedElements.addAll(elementsToAdd);
            }
            if (outputs.size() > 0) {
                WorkflowWorkbenchTool.initWorkflowElements(outputs, manager);
                Collection<EditableWorkflowElement> outputsToAdd = ensureCorrectElements(outputs, workflow.getWorkflowOutputs());
                workflowManager.addWorkflowOutputs(outputsToAdd);
                collectedElements.addAll(outputsToAdd);
            }
            if (inputs.size() > 0) {
                WorkflowWorkbenchTool.initWorkflowElements(inputs, manager);
                Collection<EditableWorkflowElement> inputsToAdd = ensureCorrectElements(inputs, workflow.getWorkflowInputs());
                workflowManager.addWorkflowInputs(inputsToAdd);
                collectedElements.addAll(inputsToAdd);
            }
            // Listeners receive the combined list of elements, outputs and inputs. This happens
            // before any connection or group is added.
            for (BulkAdditionToWorkflowObjectListener each : listener) {
                each.allElementsAdded(collectedElements);
            }
            // Connections are handed over as given, with no renumbering or location change.
            if (connections.size() > 0) {
                workflowManager.addConnections(connections);
            }
            if (groups.size() > 0) {
                Collection<EditableWorkflowGroup> correctGroups = ensureCorrectGroups();
                workflowManager.addWorkflowGroups(correctGroups);
            }
            workflow.endUndoBlock();
        } finally {
            for (BulkAdditionToWorkflowObjectListener each : listener) {
                each.endBulkAddition();
            }
        }
    }

    /**
     * Keeps only the workflow listeners that implement BulkAdditionToWorkflowObjectListener, in
     * their original order.
     */
    private Collection<BulkAdditionToWorkflowObjectListener> getDetailedWorkflowListener() {
        List<BulkAdditionToWorkflowObjectListener> result = CreateList.of();

        for (ObjectListener objectListener : workflow.getListeners()) {
            if (objectListener instanceof BulkAdditionToWorkflowObjectListener) {
                result.add((BulkAdditionToWorkflowObjectListener) objectListener);
            }
        }
        return result;
    }

    /**
     * Works on a copy of the existing groups and appends each new group to it after adjusting.
     * Later groups in the batch are therefore checked against earlier ones too. Example: with
     * existing groups A and B, pasting C and D checks C against {A, B} and D against {A, B, C}.
     */
    private Collection<EditableWorkflowGroup> ensureCorrectGroups() {
        Collection<EditableWorkflowGroup> groupsToAdd = CreateList.of();
        Collection<EditableWorkflowGroup> allGroups = CreateList.from(workflow.getWorkflowGroups());

        for (EditableWorkflowGroup each : groups) {
            WorkflowWorkbenchTool.changeExecutionNumber(each, allGroups);
            allGroups.add(each);
            groupsToAdd.add(each);
        }

        return groupsToAdd;
    }

    /**
     * Mutates the passed elements in place and returns a new list of the same objects in the same
     * order. Like ensureCorrectGroups, each element is numbered against the existing ones plus the
     * batch elements before it.
     */
    private Collection<EditableWorkflowElement> ensureCorrectElements(Collection<EditableWorkflowElement> elementsToCopy, Collection<EditableWorkflowElement> source) {
        Collection<EditableWorkflowElement> elementsToAdd = CreateList.of();
        Collection<EditableWorkflowElement> workflowElements = CreateList.from(source);

        for (EditableWorkflowElement each : elementsToCopy) {
            double[] coordinate = coordinates.get(each.getUniqueId());
            // A location is applied only when coordinates has a non-empty entry for the element's
            // unique id and the element is in no workflow group. Grouped elements keep their own
            // location.
            if (!Null.isEmpty(coordinate) && each.getWorkflowGroup() == null) {
                each.setLocation(new DoubleDouble(coordinate[0], coordinate[1]));
            }
            WorkflowWorkbenchTool.changeExecutionNumber(each, workflowElements);
            workflowElements.add(each);
            elementsToAdd.add(each);

        }

        return elementsToAdd;
    }
}
