/*
 * Checks an editable workflow and gathers the failure messages for each element, plus
 * whole-workflow messages, into one WorkflowValidationObject that persists across runs. A full run
 * (doValidate) checks every element (inputs, outputs, parameters, cycles, branching, track lists),
 * then workflow size, every connection, and the registered add-ons. Change events from the editor
 * rerun only the checks the change can affect, through one of several inner Runnables, and each
 * reports start and end to listeners. While a migration runs, and during bulk addition (validation
 * disabled), events are ignored until a final full pass.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.math.misc.ListTarget;
import com.zalvevio.api.base.misc.ExplainedBoolean;
import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.CreateMap;
import com.zalvevio.api.base.util.Filter;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.base.workflow.WorkflowTool;
import com.zalvevio.api.clc.base.workflow.validate.WorkflowConnectionValidationAddOn;
import com.zalvevio.api.clc.base.workflow.validate.WorkflowConnectionValidationAddOnResult;
import com.zalvevio.api.clc.base.workflow.validate.WorkflowValidationAddOn;
import com.zalvevio.api.clc.base.workflow.validate.WorkflowValidationAddOnRegistry;
import com.zalvevio.api.clc.base.workflow.validate.WorkflowValidationSource;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflow.validation.AbstractWorkflowValidation;
import com.zalvevio.api.clc.workflow.validation.WorkflowValidationObject;
import com.zalvevio.api.clc.workflow.validation.WorkflowValidationObject.WorkflowElementValidation;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectEvent;
import com.zalvevio.api.free.gui.dialog.BusyDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.util.bugsubmission.BugSubmission;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationFacade;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationOverule;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationValidation;
import com.zalvevio.client.thin.model.command.algo.parameter.validation.AlgoParameterValidationBean;
import com.zalvevio.client.thin.model.command.algo.parameter.validation.AlgoParameterValidationBeans;
import com.zalvevio.plugins.workflow.AlgoWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowConnection;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowHandler;
import com.zalvevio.progene.base.workflow.event.WorkflowChangeEvent;
import com.zalvevio.progene.base.workflow.util.TarjanAlgorithm;
import com.zalvevio.progene.base.workflow.util.WorkflowWorkbenchBaseTool;
import com.zalvevio.progene.base.workflow.validate.WorkflowValidationInputImpl;
import com.zalvevio.progene.workflow.WorkflowUnknownInputSelection;
import com.zalvevio.progene.workflow.editor.graph.BulkAdditionToWorkflowObjectListener;
import com.zalvevio.progene.workflow.editor.util.WorkflowGraphTool;
import com.zalvevio.progene.workflow.manager.configure.validation.WorkflowConfigurationValidations;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * This a validation algorithm to be applied on workflow.
 */
public class ClcWorkflowValidation extends AbstractWorkflowValidation implements BulkAdditionToWorkflowObjectListener {

    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Core, ClcWorkflowValidation.class);
    /**
     * Message texts attached to elements or to the whole result; the package-visible ones can be
     * matched by other classes in this package.
     */
    private static final String BRANCHING_BEFORE_A_MODIFYING_TOOL = "Branching before a modifying tool can lead to non-deterministic behavior";
    private static final String CYCLE_DETECTED_IN_THE_WORKFLOW = "Cycle detected in the workflow";
    static final String NO_ENTRIES = "Please add elements to the workflow";
    static final String UNCONNECTED_OUTPUTS = "an output connection is required";
    static final String ALL_TRACKS_ARE_WORKFLOW_OUTPUT = "all tracks must also be workflow outputs";
    /**
     * Filled with the count from notAllIncomingConnectionsSet, e.g. 2 gives "2 input connection(s)
     * missing".
     */
    static final String UNCONNECTED_INPUTS_TEMPLATE = "%d input connection(s) missing";

    /**
     * Class keys that mark an element as a track list; such elements get the extra checkTrackList
     * pass and are rechecked after removals and connection changes.
     */
    static final Collection<String> TRACK_LIST_CLASSKEYS = WorkflowBaseTool.TRACK_LIST_CLASS_KEYS;

    /**
     * May be null; validateParameters then skips parameter checks, while reportError and
     * endBulkAddition use it without a null check.
     */
    private final WorkbenchManager manager;
    /**
     * Shared accumulator written by every check and by the add-ons; entries are replaced per
     * element rather than rebuilt, so stale messages must be removed explicitly (removeFrom,
     * remove, removeAll).
     */
    private final WorkflowValidationObject result;
    /**
     * Set by MIGRATION_STARTED and cleared by MIGRATION; while true, eventOccurred ignores every
     * other change type.
     */
    private boolean inMigration = false;

    public ClcWorkflowValidation(EditableWorkflow workflow, final WorkbenchManager manager) {
        super(workflow);
        this.manager = manager;
        result = new WorkflowValidationObject();
    }

    @Override
    protected WorkflowValidationObject doValidate() {
        // The constructor only accepts an EditableWorkflow, so this cast holds for the workflow
        // passed to super.
        final EditableWorkflow theWorkflow = (EditableWorkflow) workflow;
        Collection<EditableWorkflowElement> workflowElements = CreateList.from(theWorkflow.getAllElements());
        for (EditableWorkflowElement element : workflowElements) {
            // doElementValidation returns true on every path, so this loop visits all elements
            // before the workflow-wide checks run.
            if (!doElementValidation(workflow, element)) {
                return result;
            }
        }
        // The workflow-wide checks run after the per-element pass; validateConnections adds
        // entries for the connection ends, and the add-ons receive the result as already filled.
        checkWorkflowSize();
        validateConnections(theWorkflow);
        validateByAddOns();
        return result;
    }

    private void checkWorkflowSize() {
        // Adds or removes the same message so repeated runs toggle it instead of piling up copies.
        if (workflow.size() == 0) {
            result.addTotalValidation(NO_ENTRIES);
        } else {
            result.removeTotalValidation(NO_ENTRIES);
        }
    }

    /**
     * Builds one WorkflowElementValidation for the element and adds it to the result only if some
     * check failed. Old DEFAULT-source entries for the element are dropped first, so a clean
     * element ends up with no entry.
     */
    private boolean doElementValidation(final Workflow theWorkflow, EditableWorkflowElement element) {
        result.removeFrom(element, WorkflowValidationSource.DEFAULT);
        WorkflowElementValidation elementValidation = WorkflowElementValidation.createFor(element);
        // An invalid element only gets its valid state reported; the connection, parameter, cycle
        // and track-list checks are skipped for it.
        if (!element.isValid()) {
            String errorText = "Invalid element found: " + element + " (" + element.getClassKey() + "): " + element.getValidState();
            ClcLogger.Workflow.info(errorText);
            elementValidation.addFailedValidation(element.getValidState().toString());
            result.addValidation(elementValidation);
            return true; // invalidity does not  effect other checks
        }
        // Outgoing connections of the element across all output handlers (null handler); reused by
        // the output, inconsistency and branching checks.
        final Collection<EditableWorkflowConnection> connections = WorkflowTool.findConnectionForSource(theWorkflow, element, null);
        // Despite the name this is a count; it can be negative for an output element with extra
        // connections, and only a positive value produces a message.
        int incomingConnectionsSet = notAllIncomingConnectionsSet(theWorkflow, element);
        if (incomingConnectionsSet > 0) {
            elementValidation.addFailedValidation(String.format(UNCONNECTED_INPUTS_TEMPLATE, incomingConnectionsSet));
        }
        if (hasNoOutgoingConnection(theWorkflow, element, connections)) {
            elementValidation.addFailedValidation(UNCONNECTED_OUTPUTS);
        }
        checkForDanglingCopyOutputs(element, elementValidation);
        checkConnectionInconsistency(element, elementValidation, connections);
        validateParameters(element, elementValidation);
        // A new TarjanAlgorithm is created for each element and asked about cycles starting from
        // that element.
        final TarjanAlgorithm tarjan = new TarjanAlgorithm();
        if (!tarjan.hasNoCycles(theWorkflow, element)) {
            elementValidation.addFailedValidation(CYCLE_DETECTED_IN_THE_WORKFLOW);
        }
        // Covers the case where one output handler feeds both modifying and non-modifying inputs;
        // see checkForBranchingAfterModifyingAlgo.
        if (checkForBranchingAfterModifyingAlgo(connections)) {
            elementValidation.addFailedValidation(BRANCHING_BEFORE_A_MODIFYING_TOOL);
        }
        if (TRACK_LIST_CLASSKEYS.contains(element.getClassKey())) {
            checkTrackList(element, elementValidation);
        }
        if (!elementValidation.isValid()) {
            result.addValidation(elementValidation);
        }
        return true;
    }

    @Override
    protected void reportError(RuntimeException exception) {
        // Logs the exception, then shows an error dialog on the workbench main frame with the
        // workflow name and the exception message.
        LOGGER.warn("Workflow validation exception", exception);
        String message = "The validation of " + workflow.getName() + " failed.\n\n" + exception.getMessage();
        ClcMessages.showError(manager.getCurrentMainFrame(), "Validation failed", message, exception, BugSubmission.CLC_URL);

    }

    /**
     * Parameters are checked in two groups. Keys not fed by a connection go through the
     * configuration check and only failures that survive the overrule filter are reported. Keys
     * fed by a connection are reported if the parameter is not enabled for that channel.
     */
    private void validateParameters(EditableWorkflowElement element, WorkflowElementValidation elementValidation) {
        if (manager == null || WorkflowBaseTool.isOutputAction(element) || !element.isValid()) {
            return;
        }
        final AlgoParameters algoParameters = WorkflowBaseTool.toAlgoParameters(element);
        // Parameter keys of the element after workbench-specific filtering; these are split below
        // by whether a connection supplies their channel class key.
        final Collection<Key<?>> allKeys = WorkflowWorkbenchTool.getFilteredKeys(element, algoParameters, manager);
        final List<String> keysSetByConnections = WorkflowBaseTool.getKeysSetByConnections(workflow.getWorkflowConnections(), element);
        Collection<Key<?>> unconnectedKeys = retrieveUnconnectedKeys(allKeys, keysSetByConnections);
        // NullActivity means no progress is reported; WorkflowUnknownInputSelection is passed
        // because inputs are not known at design time.
        final AlgoParameterValidationBeans configuration = WorkflowConfigurationFacade.getInstance().checkConfiguration(element, manager, NullActivity.INSTANCE, algoParameters, unconnectedKeys, new WorkflowUnknownInputSelection());
        final Collection<AlgoParameterValidationBean> invalidConfigs = getFalseValidations(element.getParametersByRole(), unconnectedKeys, configuration, WorkflowConfigurationValidations.newConfigurationValidation(), element);
        for (AlgoParameterValidationBean each : invalidConfigs) {
            String error = WorkflowWorkbenchTool.getError(each, element, unconnectedKeys);
            elementValidation.addFailedValidation(error);
        }

        Collection<Key<?>> connectedKeys = retrieveConnectedKeys(allKeys, keysSetByConnections);
        // An empty connection list is passed, so isParameterEnabled judges the connected key
        // without looking at the workflow's other connections.
        List<WorkflowConnection> emptyList = Collections.emptyList();
        for (Key<?> connectedKey : connectedKeys) {
            final ExplainedBoolean parameterEnabled = WorkflowGraphTool.isParameterEnabled(element, WorkflowBaseTool.getChannelClassKey(connectedKey), emptyList);
            if (!parameterEnabled.getValue()) {
                elementValidation.addFailedValidation("Inconsistent use of " + connectedKey.getShortDescription() + ". " + parameterEnabled.getReason());
            }
        }
    }

    /**
     * Keys whose channel class key appears among the keys set by connections;
     * retrieveUnconnectedKeys below is its exact complement, so every key lands in exactly one
     * group.
     */
    private static Collection<Key<?>> retrieveConnectedKeys(final Collection<Key<?>> keys, final Collection<String> keysSetByConnections) {
        return IterableTools.getFilteredList(keys, new Filter<Key<?>>() {
            @Override
            public boolean doesInclude(Key<?> object) {
                return keysSetByConnections.contains(WorkflowBaseTool.getChannelClassKey(object));
            }
        });
    }

    private static Collection<Key<?>> retrieveUnconnectedKeys(final Collection<Key<?>> keys, final Collection<String> keysSetByConnections) {
        return IterableTools.getFilteredList(keys, new Filter<Key<?>>() {
            @Override
            public boolean doesInclude(Key<?> object) {
                return !keysSetByConnections.contains(WorkflowBaseTool.getChannelClassKey(object));
            }
        });
    }

    /**
     * Keeps only the failed configuration results that are not excused by the filter. The filter
     * treats a key as overruled unless the element maps it to the ENDUSER role.
     */
    private Collection<AlgoParameterValidationBean> getFalseValidations(final Map<String, WorkflowRole> parametersByRole, Collection<Key<?>> keys, AlgoParameterValidationBeans configuration, final WorkflowConfigurationValidation validation, EditableWorkflowElement element) {
        // Recomputes the connection-set keys from the current workflow connections for the filter
        // rather than taking them as a parameter.
        List<String> connections = WorkflowBaseTool.getKeysSetByConnections(workflow.getWorkflowConnections(), element);
        Filter<AlgoParameterValidationBean> filter =
                WorkflowConfigurationValidations.validMissingParameterFilter(new WorkflowConfigurationOverule() {
                    @Override
                    public boolean isOverruled(Key<?> key) {
                        String uniqueKey = key.getUniqueKey();
                        // A key missing from the role map yields null, which is not ENDUSER, so
                        // that key counts as overruled.
                        WorkflowRole workflowRole = parametersByRole.get(uniqueKey);
                        return workflowRole != WorkflowRole.ENDUSER;
                    }
                }, keys, connections, true);
        return validation.getFalseValidations(configuration, filter);
    }

    /**
     * Every incoming connection of a track list must come from something that is also a workflow
     * output. Each offending connection adds the same message again.
     */
    private void checkTrackList(EditableWorkflowElement element, WorkflowElementValidation elementValidation) {
        Collection<WorkflowConnection> connections = WorkflowTool.findConnectionForTarget(workflow, element, null);
        for (WorkflowConnection workflowConnection : connections) {
            if (!isValidTracklistConnection(workflowConnection)) {
                elementValidation.addFailedValidation(ALL_TRACKS_ARE_WORKFLOW_OUTPUT);
            }
        }
    }

    /**
     * A connection is acceptable if its source is a workflow input or a repost channel, if the
     * same output handler also feeds an output action, or if its source is a pass-through element.
     * In the last case every connection into that element must pass this same test recursively.
     */
    private boolean isValidTracklistConnection(WorkflowConnection workflowConnection) {
        WorkflowElement sourceElement = workflowConnection.getSource();
        if (WorkflowBaseTool.isInputAction(sourceElement)) {
            return true;
        }
        boolean isRepostChannel = isRepostChannel(sourceElement, workflowConnection);
        if (isRepostChannel) {
            return true;
        }
        WorkflowHandler outputRef = workflowConnection.getOutputReference();
        // Other connections leaving the same output handler of the source; any one ending in an
        // output action makes this track also a workflow output.
        Collection<WorkflowConnection> siblingConnections = WorkflowTool.findConnectionForSource(workflow, sourceElement, outputRef);
        for (WorkflowConnection siblingConnection : siblingConnections) {
            if (WorkflowBaseTool.isOutputAction(siblingConnection.getTarget())) {
                return true;
            }
        }

        if (sourceElement instanceof EditableWorkflowElement) {
            if (WorkflowWorkbenchBaseTool.isPassThroughElement((EditableWorkflowElement) sourceElement)) {
                Collection<WorkflowConnection> allUpstreamOfPassThrough = WorkflowTool.findConnectionForTarget(workflow, sourceElement);
                // A pass-through element with no incoming connections falls through to false.
                if (allUpstreamOfPassThrough.size() > 0) {
                    for (WorkflowConnection upstreamOfPassThrough : allUpstreamOfPassThrough) {
                        if (!isValidTracklistConnection(upstreamOfPassThrough)) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isRepostChannel(WorkflowElement sourceElement, WorkflowConnection workflowConnection) {
        WorkflowHandler outputReference = workflowConnection.getOutputReference();
        // Workflow input connections may have no output reference; those are never treated as
        // repost channels.
        if (outputReference == null) {
            return false;
        }

        if (!(sourceElement instanceof AlgoWorkflowElement)) {
            return false;
        }
        AlgoWorkflowElement algoElement = (AlgoWorkflowElement) sourceElement;
        String outputChannelClassKey = outputReference.getClassKey();
        return algoElement.isRepostOutputChannel(outputChannelClassKey);
    }

    private void checkForTrackList() {
        // Looks up a track list element among the workflow elements; when the filter returns one,
        // it is revalidated. Removals and connection changes can alter what feeds it without the
        // event naming it.
        WorkflowElement trackList = IterableTools.filter(workflow.getWorkflowElements(), new Filter<WorkflowElement>() {
            @Override
            public boolean doesInclude(WorkflowElement object) {
                return TRACK_LIST_CLASSKEYS.contains(object.getClassKey());
            }
        });
        if (trackList != null) {
            doElementValidation(workflow, (EditableWorkflowElement) trackList);
        }
    }

    /**
     * Checks every connection whose two ends are both valid elements. It flags ends whose handler
     * references are missing, handler pairs that can no longer be connected, and whatever the
     * connection add-ons report. Each finding is added as a separate element validation.
     */
    protected void validateConnections(final EditableWorkflow theWorkflow) {
        // validate connection ends exist on the element
        final Collection<WorkflowConnectionValidationAddOn> connectionValidationAddOns = WorkflowValidationAddOnRegistry.getConnectionValidationAddOns();
        for (EditableWorkflowConnection connection : CreateList.from(theWorkflow.getWorkflowConnections())) {
            EditableWorkflowElement source = connection.getSource();
            EditableWorkflowHandler outputReference = connection.getOutputReference();
            EditableWorkflowElement target = connection.getTarget();
            EditableWorkflowHandler inputReference = connection.getInputReference();
            // Invalid ends are already reported by doElementValidation, so their connections are
            // not checked again here.
            if (!target.isValid() || !source.isValid()) {
                continue;
            }
            // Only workflow-input connections may lack an output reference; otherwise the source
            // element is flagged.
            if (!connection.isWorkflowInput()) {
                if (outputReference == null) {
                    WorkflowElementValidation elementValidation = WorkflowElementValidation.createFor(source);
                    elementValidation.addFailedValidation("Cannot recreate input element");
                    result.addValidation(elementValidation);
                }
            }
            if (!connection.isWorkflowOutput()) {
                if (inputReference == null) {
                    WorkflowElementValidation elementValidation = WorkflowElementValidation.createFor(target);
                    elementValidation.addFailedValidation("Cannot recreate output element");
                    result.addValidation(elementValidation);
                }
            }

            if (inputReference != null && outputReference != null) {
                // The handlers are resolved afresh from the elements, so a handler that changed
                // since the connection was made shows up as not connectable; both ends are then
                // flagged, named by handler when one was found and by element otherwise.
                final EditableWorkflowHandler inputHandler = WorkflowWorkbenchBaseTool.findInputHandlerForValidation(target, inputReference, theWorkflow);
                final EditableWorkflowHandler outputHandler = WorkflowWorkbenchBaseTool.findOutputHandlerForValidation(source, outputReference, theWorkflow);
                if (!WorkflowWorkbenchBaseTool.isConnectable(inputHandler, outputHandler)) {
                    WorkflowElementValidation sElementValidation = WorkflowElementValidation.createFor(source);
                    String text = outputHandler != null ? outputHandler.getName() : source.getName();
                    sElementValidation.addFailedValidation("The output for " + text + " no longer matches its target");
                    result.addValidation(sElementValidation);
                    WorkflowElementValidation tElementValidation = WorkflowElementValidation.createFor(target);
                    text = inputHandler != null ? inputHandler.getName() : target.getName();
                    tElementValidation.addFailedValidation("The input for " + text + " no longer matches its source");
                    result.addValidation(tElementValidation);
                }
            }

            // handle connection from add ons

            for (WorkflowConnectionValidationAddOn addOn : connectionValidationAddOns) {
                // Add-ons get the raw references, which may be null for workflow input or output
                // connections; a null result means no objection, and the message may be attached
                // to either end or both.
                final WorkflowConnectionValidationAddOnResult addOnValidateResult = addOn.checkCanConnect(source, outputReference, target, inputReference);
                if (addOnValidateResult != null) {
                    String message = addOnValidateResult.getMessage();
                    if (addOnValidateResult.isAppliesToSource()) {
                        result.addValidation(WorkflowElementValidation.createForHavingFailedValidation(source, message));
                    }
                    if (addOnValidateResult.isAppliesToTarget()) {
                        result.addValidation(WorkflowElementValidation.createForHavingFailedValidation(target, message));
                    }
                }
            }
        }

    }

    private void validateByAddOns() {
        // Add-ons receive the workflow together with the shared result and write their findings
        // into it directly.
        final WorkflowValidationInputImpl validationInput = new WorkflowValidationInputImpl(workflow, result);
        Collection<WorkflowValidationAddOn> addOns = WorkflowValidationAddOnRegistry.getValidationAddOns();
        for (WorkflowValidationAddOn addOn : addOns) {
            addOn.validate(validationInput);
        }
    }

    private void checkConnectionInconsistency(EditableWorkflowElement element, WorkflowElementValidation elementValidation, Collection<EditableWorkflowConnection> connections) {
        final ListTarget<String> connectionProblems = new ListTarget<>();
        final List<EditableWorkflowConnection> allCons = CreateList.from(connections);
        // The element fills connectionProblems with its own complaints about its outgoing
        // connections.
        element.checkConnections(allCons, connectionProblems);
        if (connectionProblems.size() > 0) {
            String concat = IterableTools.toString(connectionProblems.getList(), ", ");
            // Problems are joined into one message with a leading colon, e.g. problems "a" and "b"
            // give ": a, b".
            String shortDescription = ": " + concat;
            elementValidation.addFailedValidation(shortDescription);
        }
    }

    /**
     * For each modifying output handler whose only path is input-modifying, reports a failure when
     * it has exactly one connection and that connection goes straight into an output action. Two
     * or more connections are not flagged here.
     */
    private void checkForDanglingCopyOutputs(final EditableWorkflowElement element, final WorkflowElementValidation elementValidation) {
        for (EditableWorkflowHandler handler : element.getOutputHandlers()) {
            if (!handler.isModifying()) {
                continue;
            }
            boolean hasPath = WorkflowWorkbenchTool.hasOnlyInputModifyingPath(element, handler, workflow);
            if (hasPath) {
                final Collection<WorkflowConnection> connections = WorkflowTool.findConnectionForSource(workflow, element, handler);
                if (connections.size() == 1) {
                    if (WorkflowBaseTool.isOutputAction(connections.iterator().next().getTarget())) {
                        elementValidation.addFailedValidation("A chain of input-modifying elements cannot end in an output: " + handler.getName() + " has an unwanted output");
                    }
                }
            }
        }
    }

    /**
     * Remembers, per output handler, whether the first input it feeds is modifying, and reports
     * branching as soon as a later input from the same handler differs. Example: H feeds modifying
     * input A (stored true), then non-modifying input B; true XOR false is true. If both are
     * modifying, the XOR is false and no branching is reported.
     */
    private boolean checkForBranchingAfterModifyingAlgo(final Collection<? extends WorkflowConnection> connections) {
        Map<EditableWorkflowHandler, Boolean> outputHandlerMap = CreateMap.of();
        for (WorkflowConnection workflowConnection : connections) {
            EditableWorkflowConnection con = (EditableWorkflowConnection) workflowConnection;
            EditableWorkflowHandler outputReference = con.getOutputReference();
            EditableWorkflowHandler inputReference = con.getInputReference();
            // Connections without an input reference, such as workflow outputs, are ignored for
            // branching.
            if (inputReference == null) {
                continue;
            }
            if (outputHandlerMap.containsKey(outputReference)) {
                boolean found = outputHandlerMap.get(outputReference);
                if (found ^ inputReference.isModifying()) {
                    return true;
                }
            } else {
                outputHandlerMap.put(outputReference, inputReference.isModifying());
            }
        }
        return false;
    }

    /**
     * Output elements never need an outgoing connection, and input elements need at least one. For
     * other elements, a modifying handler with an only-input-modifying path counts as connected.
     * Otherwise the connections of all output handlers are summed and only a total of zero is
     * reported.
     */
    private boolean hasNoOutgoingConnection(Workflow theWorkflow, EditableWorkflowElement element, final Collection<? extends WorkflowConnection> connections) {
        if (element.isOutput()) {
            return false;
        }
        if (element.isInput()) {
            return connections.size() == 0;
        }
        int total = 0;
        for (EditableWorkflowHandler outputRef : element.getOutputHandlers()) {
            if (!outputRef.isModifying()) {
                total += WorkflowTool.findConnectionForSource(theWorkflow, element, outputRef).size();
                continue;
            }
            boolean hasPath = WorkflowWorkbenchTool.hasOnlyInputModifyingPath(element, outputRef, theWorkflow);
            if (hasPath) {
                return false;
            }
            total += WorkflowTool.findConnectionForSource(theWorkflow, element, outputRef).size();
        }
        return total == 0;
    }

    /**
     * Returns how many input connections are missing: zero for inputs, and 1 minus the incoming
     * count for outputs (0 connections gives 1, 2 gives -1). For other elements it is the sum of
     * what the element reports missing per input handler.
     */
    private int notAllIncomingConnectionsSet(Workflow theWorkflow, EditableWorkflowElement element) {
        if (element.isInput()) {
            return 0;
        }
        if (element.isOutput()) {
            return 1 - WorkflowTool.findConnectionForTarget(theWorkflow, element, null).size();
        }
        int count = 0;
        for (EditableWorkflowHandler workflowHandler : element.getInputHandlers()) {
            Collection<EditableWorkflowConnection> connections = WorkflowTool.findConnectionForTarget(theWorkflow, element, workflowHandler);
            count += element.missingIncomingConnections(connections, workflowHandler);
        }
        return count;
    }

    @Override
    public void eventOccurred(ObjectEvent event) {
        // Nothing is validated while disabled, which is the state between startBulkAddition and
        // the end of the bulk run.
        if (!isEnabled()) {
            return;
        }
        if (event instanceof WorkflowChangeEvent) {
            WorkflowChangeEvent changeEvent = (WorkflowChangeEvent) event;
            WorkflowChangeEvent.ChangeType changeType = changeEvent.getChangeType();

            // During migration only the MIGRATION event gets through; UNDO_MIGRATION and
            // MIGRATION_STARTED are also ignored then.
            if (inMigration && changeType != WorkflowChangeEvent.ChangeType.MIGRATION) { // no validation while migrating
                return;
            }
            Runnable validationJob = null;
            // Each change type selects the narrowest rerun; change types not listed here do
            // nothing.
            switch (changeType) {
                case UNDO_MIGRATION:
                    result.removeAll();
                    break;
                case MIGRATION_STARTED:
                    inMigration = true;
                    break;
                case LOCKING_CHANGED:
                // Locking changes are handled like additions, revalidating the elements named in
                // the event.
                case ADD:
                case ADD_TO_GROUP:
                    validationJob = new ValidateOnAddedRunnable(changeEvent);
                    break;

                case REMOVE:
                case REMOVE_FROM_GROUP:
                    validationJob = new ValidateOnRemovedRunnable(changeEvent);
                    break;

                case CONFIGURED:
                    validationJob = new ValidateOnConfiguredRunnable(changeEvent);
                    break;

                case CONNECTED:
                case UNCONNECTED:
                    validationJob = new ValidateOnConnectionRunnable(changeEvent);
                    break;

                case MIGRATION:
                    // The migration flag is cleared before validateInThread so that later events
                    // are handled again; stale results are cleared first so the pass starts from
                    // empty.
                    inMigration = false;
                    result.removeAll();
                    validateInThread();
                    break;
            }
            if (validationJob != null) {
                // The chosen job runs on the calling thread, unlike the MIGRATION case, which uses
                // validateInThread.
                validationJob.run();
            }
        }
    }

    @Override
    public void startBulkAddition() {
        // Disables validation so each element added during the bulk run does not trigger its own
        // partial validation.
        setEnabled(false);
    }

    @Override
    public void endBulkAddition() {
        // Runs the deferred full validation behind a busy dialog on the workbench main frame.
        BusyDialog.showBusyMessage("Validating workflow", manager.getCurrentMainFrame(), true, new EndBulkAdditionValidateRunnable(), true);
    }

    @Override
    public void allElementsAdded(Collection<? extends EditableWorkflowElement> elements) {
    }

    private class EndBulkAdditionValidateRunnable implements Runnable {

        @Override
        public void run() {
            // Validation is re-enabled before validating, so editor events after the bulk run are
            // handled again.
            setEnabled(true);
            validate();
        }
    }

    private class ValidateOnAddedRunnable implements Runnable {

        private final WorkflowChangeEvent changeEvent;

        public ValidateOnAddedRunnable(WorkflowChangeEvent changeEvent) {
            this.changeEvent = changeEvent;
        }

        @Override
        public void run() {
            informValidationStarts();
            // Only the added elements are validated, followed by the size check, which is the one
            // check an addition can turn off; connection and add-on checks are not rerun here.
            for (EditableWorkflowElement each : changeEvent.getWorkflowElements()) {
                if (!doElementValidation(workflow, each)) {
                    break;
                }
            }
            checkWorkflowSize();
            informValidationChanged(result);
        }
    }

    private class ValidateOnRemovedRunnable implements Runnable {

        private final WorkflowChangeEvent changeEvent;

        public ValidateOnRemovedRunnable(WorkflowChangeEvent changeEvent) {
            this.changeEvent = changeEvent;
        }

        @Override
        public void run() {
            informValidationStarts();
            for (EditableWorkflowElement each : changeEvent.getWorkflowElements()) {
                // Removed elements lose all their entries. Elements that remain are not
                // revalidated here, except a track list, which checkForTrackList rechecks.
                result.remove(each);
            }
            checkForTrackList();
            validateByAddOns();
            checkWorkflowSize();
            informValidationChanged(result);
        }
    }

    private class ValidateOnConnectionRunnable implements Runnable {

        private final WorkflowChangeEvent changeEvent;

        public ValidateOnConnectionRunnable(WorkflowChangeEvent changeEvent) {
            this.changeEvent = changeEvent;
        }

        @Override
        public void run() {
            informValidationStarts();
            Collection<EditableWorkflowConnection> connections = changeEvent.getWorkflowConnection();
            for (EditableWorkflowConnection each : connections) {
                // Both ends of each changed connection are revalidated, target first.
                if (!doElementValidation(workflow, each.getTarget()) || !doElementValidation(workflow, each.getSource())) {
                    break;
                }
            }
            // The size check is not rerun, since connecting or disconnecting does not change the
            // element count.
            checkForTrackList();
            validateByAddOns();
            informValidationChanged(result);
        }
    }

    private class ValidateOnConfiguredRunnable implements Runnable {

        private final WorkflowChangeEvent changeEvent;

        public ValidateOnConfiguredRunnable(WorkflowChangeEvent changeEvent) {
            this.changeEvent = changeEvent;
        }

        @Override
        public void run() {
            informValidationStarts();
            for (EditableWorkflowElement each : changeEvent.getWorkflowElements()) {
                // Output actions are skipped here, matching validateParameters, which never checks
                // their parameters.
                if (WorkflowBaseTool.isOutputAction(each)) {
                    continue;
                }
                if (!doElementValidation(workflow, each)) {
                    break;
                }
            }
            validateByAddOns();
            informValidationChanged(result);
        }
    }

}
