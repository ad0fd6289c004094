/*
 * Supplies the actual input objects of one workflow element during execution, gathered from the
 * input elements wired into it. determineUpstreamInputs walks the shared connection collection and
 * keeps connections that end at this element and pass a predicate, either for the main input or
 * for one parameter's channel. It yields a positive check only when every matching source is an
 * input action without an import command. Checks are cached per main input and per parameter key,
 * while availability and objects are re-read through algoParametersSource on every call.
 */
package com.zalvevio.progene.workflow.manager.configure;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.InputWorkflowElementInterpreter;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.framework.components.wizard.WorkbenchDynamicTokenKeyInput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Dynamic input information is known when executing and this provides the input logic for that.
 */
class DynamicTokenKeyInputForWorkflowExecute extends WorkbenchDynamicTokenKeyInput {
    private final WorkflowElement element;
    private final Collection<? extends WorkflowConnection> connections;
    /**
     * Applied to an upstream element to obtain its current parameters; it is called again on each
     * availability or object request rather than stored.
     */
    private final Function<WorkflowElement, AlgoParameters> algoParametersSource;
    /**
     * Check for the main input; it is null until first requested and recomputed whenever the
     * stored check is negative.
     */
    private OnlyUpstreamInputCheck cachedPrimaryInputCheck;
    /**
     * Per-parameter checks keyed by ClcObjectKey, following the same rule that only positive
     * checks are reused.
     */
    private final Map<ClcObjectKey, OnlyUpstreamInputCheck> cachedParameterToInputCheck = new HashMap<>();

    public DynamicTokenKeyInputForWorkflowExecute(WorkbenchManager manager, WorkflowElement element, Collection<? extends WorkflowConnection> connections, Function<WorkflowElement, AlgoParameters> algoParametersSource) {
        super(manager);
        this.element = element;
        this.connections = connections;
        this.algoParametersSource = algoParametersSource;
    }

    public boolean isInputKnown() {
        OnlyUpstreamInputCheck check = getInputCheckForInput();
        return areAllInputsAvailable(check);
    }

    public List<ClcObject> getInputs() throws IllegalStateException {
        OnlyUpstreamInputCheck check = getInputCheckForInput();
        return getObjects(check);
    }

    public boolean isParameterInputKnown(ClcObjectKey key) {
        OnlyUpstreamInputCheck check = getInputCheckForParameter(key);
        return areAllInputsAvailable(check);
    }

    public List<ClcObject> getParameterInputs(ClcObjectKey key) throws IllegalStateException {
        OnlyUpstreamInputCheck check = getInputCheckForParameter(key);
        // A positive check with no upstream elements means nothing is wired to this parameter, so
        // the key's own objects are returned instead of an empty list; when inputs are wired,
        // their objects replace the key's value.
        if (check.isOnlyUpstreamInput() && check.getUpstreamInputElements().isEmpty()) {
            return key.getClcObjects(getApplicationContext());
        } else {
            return getObjects(check);
        }
    }

    /**
     * An input element counts as available only when its import command key is unset; any non-null
     * command makes it unavailable.
     */
    private boolean isInputAvailable(InputWorkflowElementInterpreter interpreter) {
        String importCommand = interpreter.importCommandKey.get();
        return importCommand == null;
    }

    private OnlyUpstreamInputCheck getInputCheckForInput() {
        // A negative check is never served from the cache, so a later call can turn it positive; a
        // positive check keeps its element list, but availability is still rechecked per call.
        if (cachedPrimaryInputCheck == null || !cachedPrimaryInputCheck.isOnlyUpstreamInput())
            cachedPrimaryInputCheck = determineUpstreamInputs(ConnectToInputPredicate.INSTANCE);
        return cachedPrimaryInputCheck;
    }

    private OnlyUpstreamInputCheck getInputCheckForParameter(ClcObjectKey key) {
        OnlyUpstreamInputCheck cached = cachedParameterToInputCheck.get(key);
        if (cached != null && cached.isOnlyUpstreamInput())
            return cached;
        OnlyUpstreamInputCheck newCheck = determineUpstreamInputs(new ConnectToParameterPredicate(key));
        cachedParameterToInputCheck.put(key, newCheck);
        return newCheck;
    }

    /**
     * Example: with connections A→E on the main input and B→E on parameter K, where E is this
     * element, the input predicate keeps only A. If A is an input action without an import
     * command, the result is positive with [A]; if A is another kind of element or has an import
     * command, NO is returned at once. With no matching connections the result is positive with an
     * empty list.
     */
    private OnlyUpstreamInputCheck determineUpstreamInputs(Predicate<WorkflowConnection> connectionPredicate) {
        Collection<WorkflowElement> upstreamInputElements = new ArrayList<>();
        for (WorkflowConnection connection : connections) {
            if (!element.equals(connection.getTarget()))
                continue;
            if (!connectionPredicate.test(connection))
                continue;
            final WorkflowElement source = connection.getSource();
            // A single non-input source makes the whole set unknown, so the scan stops here.
            if (!WorkflowBaseTool.isInputAction(source))
                return OnlyUpstreamInputCheck.NO;
            AlgoParameters inputAlgoParameters = algoParametersSource.apply(source);
            InputWorkflowElementInterpreter interpreter = new InputWorkflowElementInterpreter(inputAlgoParameters);
            String importCommand = interpreter.importCommandKey.get();
            if (importCommand != null)
                return OnlyUpstreamInputCheck.NO;
            upstreamInputElements.add(source);
        }
        return new OnlyUpstreamInputCheck(true, upstreamInputElements);
    }

    /**
     * NO carries a null element list, so the flag is tested first. Each interpreter is rebuilt
     * from current parameters, so an import command set after caching makes this return false.
     */
    private boolean areAllInputsAvailable(OnlyUpstreamInputCheck check) {
        if (!check.isOnlyUpstreamInput()) {
            return false;
        }
        Collection<WorkflowElement> upstreamInputElements = check.getUpstreamInputElements();
        for (WorkflowElement inputElement : upstreamInputElements) {
            InputWorkflowElementInterpreter interpreter = getInputElementInterpreter(inputElement);
            if (!isInputAvailable(interpreter)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks in the same order as areAllInputsAvailable but throws where that returns false; the
     * objects of all elements are concatenated in connection order.
     */
    private List<ClcObject> getObjects(OnlyUpstreamInputCheck check) {
        if (!check.isOnlyUpstreamInput()) {
            throw new IllegalStateException("Inputs are not known (not only input elements upstream)");
        }
        Collection<WorkflowElement> upstreamInputElements = check.getUpstreamInputElements();
        List<ClcObject> result = new ArrayList<>();
        for (WorkflowElement inputElement : upstreamInputElements) {
            InputWorkflowElementInterpreter interpreter = getInputElementInterpreter(inputElement);
            if (!isInputAvailable(interpreter)) {
                throw new IllegalStateException("Inputs are not known (for " + inputElement.getName() + ")");
            }
            List<ClcObject> objects = interpreter.inputKey.getClcObjects(getApplicationContext());
            result.addAll(objects);
        }
        return result;
    }

    private InputWorkflowElementInterpreter getInputElementInterpreter(WorkflowElement inputElement) {
        AlgoParameters inputAlgoParameters = algoParametersSource.apply(inputElement);
        return new InputWorkflowElementInterpreter(inputAlgoParameters);
    }

    /**
     * Result of a connection scan: whether only input actions feed the matched handles, plus those
     * elements; the element list is null only in NO.
     */
    private static class OnlyUpstreamInputCheck {
        public static final OnlyUpstreamInputCheck NO = new OnlyUpstreamInputCheck(false, null);

        private final boolean onlyUpstreamInput;
        private final Collection<WorkflowElement> upstreamInputElements;

        public OnlyUpstreamInputCheck(boolean onlyUpstreamInput, Collection<WorkflowElement> upstreamInputElements) {
            this.onlyUpstreamInput = onlyUpstreamInput;
            this.upstreamInputElements = upstreamInputElements;
        }

        public boolean isOnlyUpstreamInput() {
            return onlyUpstreamInput;
        }

        public Collection<WorkflowElement> getUpstreamInputElements() {
            return upstreamInputElements;
        }
    }

    /**
     * Matches connections landing on the target's main input handle; it holds no state, so one
     * shared instance serves every call.
     */
    private static class ConnectToInputPredicate implements Predicate<WorkflowConnection> {
        static final ConnectToInputPredicate INSTANCE = new ConnectToInputPredicate();

        @Override
        public boolean test(WorkflowConnection connection) {
            WorkflowHandler inputReference = connection.getInputReference();
            WorkflowHandler.ConnectedType connectedType = inputReference.getConnectedType();
            return WorkflowHandler.ConnectedType.INPUT == connectedType;
        }
    }

    /**
     * Matches connections landing on a parameter handle whose class key equals the channel class
     * key derived from the given object key.
     */
    private static class ConnectToParameterPredicate implements Predicate<WorkflowConnection> {
        private final ClcObjectKey objectKey;

        public ConnectToParameterPredicate(ClcObjectKey objectKey) {
            this.objectKey = objectKey;
        }

        @Override
        public boolean test(WorkflowConnection connection) {
            WorkflowHandler inputReference = connection.getInputReference();
            WorkflowHandler.ConnectedType connectedType = inputReference.getConnectedType();
            if (WorkflowHandler.ConnectedType.PARAMETER != connectedType) {
                return false;
            }
            String channelClassKey = inputReference.getClassKey();
            String lookForChannelClassKey = WorkflowBaseTool.getChannelClassKey((Key<?>) objectKey);
            return lookForChannelClassKey.equals(channelClassKey);
        }
    }
}
