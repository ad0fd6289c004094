/*
 * Decides whether a proposed graph edge between two cells may become a workflow connection. It
 * returns an empty string when the edge is allowed and a user-facing message otherwise. validate
 * runs an ordered chain of checks and stops at the first failure. The chain covers, in order:
 * input port to output action, element validity, self-connections and input targets, input-action
 * type agreement, output-action rules, input multiplicity and parameter enablement, handler type
 * compatibility, registered add-on validators, duplicates, and the workflow's own connection
 * check. isValidSource and isValidTarget check a single cell's element validity and port kind. The
 * static helpers can be used without an instance.
 */
package com.zalvevio.progene.workflow.editor.graph;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.math.misc.Predicate;
import com.zalvevio.api.base.misc.ExplainedBoolean;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.base.workflow.WorkflowTool;
import com.zalvevio.api.clc.base.workflow.validate.WorkflowConnectionValidationAddOn;
import com.zalvevio.api.clc.base.workflow.validate.WorkflowConnectionValidationAddOnResult;
import com.zalvevio.api.clc.base.workflow.validate.WorkflowValidationAddOnRegistry;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.InputWorkflowElementInterpreter;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.workflow.WorkflowFactory;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowConnection;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowHandler;
import com.zalvevio.progene.base.workflow.util.WorkflowWorkbenchBaseTool;
import com.zalvevio.progene.workflow.editor.util.WorkflowGraphTool;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;
import com.mxgraph.model.mxICell;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class WorkflowEdgeValidation {

    public static final String PARAMETER_NOT_ENABLED = "Parameter is not enabled. Configure the element to enable the parameter";
    private static final String ALREADY_CONNECTED_TO_OUTPUT = "Already connected to output";
    /**
     * An empty result from validate means the connection is allowed.
     */
    private static final String OK = "";
    private static final String INVALID_ELEMENTS = "One element is invalid and cannot be connected";
    private static final String INPUT_CANNOT_BE_CONNECTED_TO_OUTPUT = "The input cannot be connected directly to an output";
    private static final String CANNOT_CONNECT_TO_ITSELF = "Cannot connect to itself";
    private static final String CANNOT_CONNECT_INPUTS = "Cannot connect to input";
    public static final String ALREADY_INPUT_WITH_DIFFERENT_TYPE = "There is already a workflow input with a different type!";
    public static final String NO_MORE_INPUT_CONNNECTIONS_ALLOWED = "No more input connections allowed";
    private static final String THE_ELEMENTS_HAVE_DIFFERENT_TYPES = "The elements have different types";
    private static final String ONLY_INPUT_MODIFYING_CHAIN = "This workflow does not create a separate output, but modifies the original input data instead. Connecting to an output is therefore not possible";
    private final EditableWorkflow workflow;

    WorkflowEdgeValidation(EditableWorkflow workflow) {
        this.workflow = workflow;
    }

    /**
     * Every check uses the workflow argument except the duplicate check, which reads the instance
     * field set in the constructor.
     */
    String validate(Object source, Object target, EditableWorkflow workflow) {
        mxICell sCell = WorkflowGraphTool.asCell(source);
        mxICell tCell = WorkflowGraphTool.asCell(target);
        // This runs before the elements are looked up, so it applies even when either element is
        // invalid.
        if (WorkflowGraphTool.isInputActionPort(sCell) && WorkflowGraphTool.isOutputAction(tCell)) {
            return INPUT_CANNOT_BE_CONNECTED_TO_OUTPUT;
        }
        EditableWorkflowElement sourceElement = WorkflowGraphTool.getElement(workflow, sCell);
        EditableWorkflowElement targetElement = WorkflowGraphTool.getElement(workflow, tCell);
        // If either element is missing or invalid, the whole chain is skipped and INVALID_ELEMENTS
        // is returned at the end.
        if (isValidElement(sourceElement) && isValidElement(targetElement)) {
            if (sourceElement.equals(targetElement)) {
                return CANNOT_CONNECT_TO_ITSELF;
            }
            if (targetElement.isInput()) {
                return CANNOT_CONNECT_INPUTS;
            }
            String sourceHandlerId = sCell.getId();
            EditableWorkflowHandler outputHandler = sourceElement.findOutputHandler(sourceHandlerId);
            // The ForValidation handlers are used for the type, multiplicity and modifying checks.
            // The raw handlers are used for existing-connection lookups, add-ons and building the
            // connection itself.
            EditableWorkflowHandler outputHandlerForValidation = WorkflowWorkbenchBaseTool.findOutputHandlerForValidation(sourceElement, outputHandler, workflow);
            String targetHandlerId = tCell.getId();
            EditableWorkflowHandler inputHandler = targetElement.findInputHandler(targetHandlerId);
            EditableWorkflowHandler inputHandlerForValidation = WorkflowWorkbenchBaseTool.findInputHandlerForValidation(targetElement, inputHandler, workflow);
            // No validation input handler means the target is treated as a workflow output. That
            // changes the multiplicity and type rules further down.
            boolean targetIsWorkflowOutput = inputHandlerForValidation == null;
            // Applies only when an input action feeds a real input handler. Its type must agree
            // with other connections of that input, and every configured object must fit the
            // handler.
            if (WorkflowBaseTool.isInputAction(sourceElement) && inputHandlerForValidation != null) {
                Collection<EditableWorkflowConnection> workflowConnections = workflow.getWorkflowConnections();
                if (WorkflowGraphTool.hasDifferentTypeThanInput(sourceElement, inputHandlerForValidation, workflowConnections)) {
                    return ALREADY_INPUT_WITH_DIFFERENT_TYPE;
                }

                if (!checkForMatchingInputType(sourceElement, inputHandlerForValidation)) {
                    return "The configured input objects are not accepted by this input";
                }

            }
            // An output action target first needs an acceptable source handler, as decided by
            // checkForInputModifyingHandler. The source handler must also not already feed another
            // output action.
            if (WorkflowBaseTool.isOutputAction(targetElement)) {
                ExplainedBoolean explainedBoolean = checkForInputModifyingHandler(workflow, sourceElement, outputHandlerForValidation);
                if (!explainedBoolean.getValue()) {
                    return explainedBoolean.getReason();
                }
                if (hasAlreadyOutput(workflow, sourceElement, outputHandler)) {
                    return ALREADY_CONNECTED_TO_OUTPUT;
                }
            }
            // These are the connections already ending at the target element's raw input handler.
            Collection<EditableWorkflowConnection> established = WorkflowTool.findConnectionForTarget(workflow, targetElement, inputHandler);
            if (targetIsWorkflowOutput) {
                // A workflow output target accepts at most one incoming connection.
                if (!established.isEmpty()) {
                    return NO_MORE_INPUT_CONNNECTIONS_ALLOWED;
                }
            } else {

                // Example: with a multiplicity upper bound of 1 and one established connection, 1
                // >= 1, so the edge is rejected.
                if (established.size() >= inputHandlerForValidation.getMultiplicity().getUpperBound().intValue()) {
                    return NO_MORE_INPUT_CONNNECTIONS_ALLOWED;
                } else {
                    if (inputHandler.getConnectedType() == WorkflowHandler.ConnectedType.PARAMETER) {
                        ExplainedBoolean enabled = WorkflowGraphTool.isParameterEnabled(targetElement, inputHandler.getClassKey(), established);
                        if (!enabled.getValue()) {
                            return enabled.getReason();
                        }
                    }
                }
            }
            // Types are compared only when the target is not a workflow output and the source
            // handler does not opt out of type checking.
            boolean skipTypeCheckBySource = WorkflowWorkbenchBaseTool.isSkipTypeCheckBySource(outputHandlerForValidation);
            boolean checkTypes = !targetIsWorkflowOutput && !skipTypeCheckBySource;
            if (checkTypes && !WorkflowWorkbenchBaseTool.isConnectable(inputHandlerForValidation, outputHandlerForValidation)) {
                return THE_ELEMENTS_HAVE_DIFFERENT_TYPES;
            }
            Collection<WorkflowConnectionValidationAddOn> validationAddOns = WorkflowValidationAddOnRegistry.getConnectionValidationAddOns();
            // Add-ons run in registry order. The first one that returns a non-null result decides,
            // and its message is returned.
            for (WorkflowConnectionValidationAddOn each : validationAddOns) {
                WorkflowConnectionValidationAddOnResult canConnectResult = each.checkCanConnect(sourceElement, outputHandler, targetElement, inputHandler);
                if (canConnectResult != null) {
                    return canConnectResult.getMessage();
                }
            }
            // The candidate connection is built only to test it. contains relies on the
            // connection's equals, and nothing is added to the workflow here.
            EditableWorkflowConnection connection = WorkflowFactory.getInstance().createWorkflowConnection(sourceElement, targetElement, inputHandler, outputHandler);
            if (this.workflow.getWorkflowConnections().contains(connection)) {
                return "Connection exists already";
            }
            if (!workflow.isConnectionValid(connection)) {
                return "Connection not valid";
            }
            return OK;
        }
        return INVALID_ELEMENTS;
    }

    /**
     * Resolves the objects configured in the input element through the shared WorkbenchManager.
     * Every object's class name and subtype must be assignable to the handler. One mismatch
     * rejects the edge, and an empty object list passes.
     */
    private boolean checkForMatchingInputType(EditableWorkflowElement sourceElement, EditableWorkflowHandler inputHandler) {
        AlgoParameters algoParameters = WorkflowBaseTool.toAlgoParameters(sourceElement);
        InputWorkflowElementInterpreter interpreter = new InputWorkflowElementInterpreter(algoParameters);
        List<ClcObject> clcObjects = interpreter.inputKey.getClcObjects(WorkbenchManager.getSharedInstance());
        List<String> tryAssignToTypes = inputHandler.getTypes();
        for (ClcObject clcObject : clcObjects) {
            if (!isAnyAssignable(tryAssignToTypes, inputHandler.getSubtypes(),
                    clcObject.getClass().getName(), clcObject.getObjectHolder().getSubType())) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when an existing connection leaves this element from this same output handler and ends
     * at an output action. A null element or handler yields false.
     */
    public static boolean hasAlreadyOutput(EditableWorkflow workflow, final EditableWorkflowElement element, final EditableWorkflowHandler handler) {
        if (element == null || handler == null) {
            return false;
        } else {
            return IterableTools.satisfyAny(workflow.getWorkflowConnections(), new Predicate<EditableWorkflowConnection>() {
                @Override
                public boolean isSatisfiedBy(EditableWorkflowConnection candidate) {
                    return handler.equals(candidate.getOutputReference()) &&
                            WorkflowBaseTool.isOutputAction(candidate.getTarget()) && candidate.getSource().equals(element);
                }
            });
        }
    }

    /**
     * Returns TRUE for a null or non-modifying handler, and also when that handler already has
     * outgoing connections. Otherwise it returns false with ONLY_INPUT_MODIFYING_CHAIN only if
     * WorkflowWorkbenchTool.hasOnlyInputModifyingPath reports so.
     */
    public static ExplainedBoolean checkForInputModifyingHandler(EditableWorkflow workflow, final EditableWorkflowElement element, final EditableWorkflowHandler handler) {
        if (handler == null || !handler.isModifying()) {
            return ExplainedBoolean.TRUE;
        } else {
            Collection<EditableWorkflowConnection> workflowConnections = WorkflowTool.findConnectionForSource(workflow, element, handler);
            if (workflowConnections.size() > 0) {
                return ExplainedBoolean.TRUE;
            } else {
                if (WorkflowWorkbenchTool.hasOnlyInputModifyingPath(element, handler, workflow)) {

                    return new ExplainedBoolean(false, ONLY_INPUT_MODIFYING_CHAIN);
                }
                return ExplainedBoolean.TRUE;
            }
        }
    }

    /**
     * A source must be an output port of a valid element. A null cell is rejected before any
     * lookup.
     */
    boolean isValidSource(Object cell) {
        if (cell == null) {
            return false;
        } else {
            return isValid(cell) && WorkflowGraphTool.isOutputPort(cell);
        }
    }

    private boolean isValid(Object cell) {
        return isValidElement(WorkflowGraphTool.getElement(workflow, cell));
    }

    private boolean isValidElement(EditableWorkflowElement element) {
        return element != null && element.isValid();
    }

    /**
     * A target may be an input port, an output action or a parameter port, and its element must be
     * valid.
     */
    boolean isValidTarget(Object cell) {
        if (cell == null) {
            return false;
        } else {
            return isValid(cell) && (WorkflowGraphTool.isInputPort(cell) || WorkflowGraphTool.isOutputAction(cell) || WorkflowGraphTool.isParameterPort(cell));
        }
    }

    /**
     * The first target type that accepts the source type decides the result, and later types are
     * never tried. A subtype passes when the source subtype is empty, the type has no subtype list
     * or an empty one, or the list contains it. Example: types [A, B] with A assignable and A's
     * subtypes ["y"] give false for subtype "x", even if B would accept it.
     */
    static boolean isAnyAssignable(Collection<String> tryAssignToTypes, Map<String, List<String>> tryAssignToSubTypes, String tryAssignFromType, String tryAssignFromSubType) {

        for (String tryAssignTo : tryAssignToTypes) {
            if (WorkflowWorkbenchBaseTool.isAssignable(tryAssignTo, tryAssignFromType)) {
                List<String> subTypes = tryAssignToSubTypes.get(tryAssignTo);
                return Null.isEmpty(tryAssignFromSubType) ||
                        subTypes == null ||
                        subTypes.isEmpty() ||
                        subTypes.contains(tryAssignFromSubType);
            }
        }
        return false;


    }
}
