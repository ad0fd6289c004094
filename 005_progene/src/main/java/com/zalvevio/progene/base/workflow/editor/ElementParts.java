/*
 * Holds the editable state of one workflow element: its name, execution number, version,
 * parameters with their roles and display names, location, group and workflow. It also holds the
 * tool (Algo) behind the element and the handlers built from that tool's channels and data-object
 * parameter keys. The tool is taken over either by adopt with an adapter or, the first time a
 * getter calls ensureAdopted, by looking up the action of the class key; input and output elements
 * never do that lookup. Once setWorkflow has given a workflow, the setters of name, parameters,
 * roles and parameter names post an undoable edit and fire an event on it. Without a workflow,
 * setName only changes the name, and the other setters also mark the element dirty.
 */
package com.zalvevio.progene.base.workflow.editor;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.Channel;
import com.zalvevio.api.base.algorithm.Multiplicity;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.Keys;
import com.zalvevio.api.base.math.misc.DoubleDouble;
import com.zalvevio.api.base.math.misc.Target;
import com.zalvevio.api.base.workflow.WorkflowTool;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflow.util.WorkflowIdTool;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.datatypes.framework.listener.NameChangedEvent;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.workflow.WorkflowElementAdapter;
import com.zalvevio.progene.base.workflow.event.WorkflowChannelChangeEvent;
import com.zalvevio.progene.base.workflow.event.WorkflowChangeEvent;
import com.zalvevio.progene.base.workflow.event.WorkflowChangeEvent.ChangeType;

import javax.swing.Icon;
import javax.swing.undo.AbstractUndoableEdit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The state and behaviour shared by the editable elements (tool, input and output elements). The
 * element classes extend the host's element kinds and hand their editable side on to this.
 */
final class ElementParts {

    /**
     * The element these parts serve: it is the source of every event fired here and the target
     * that connections are compared with.
     */
    private final EditableWorkflowElement owner;
    private final String classKey;
    private String name;
    /**
     * Starts at 1 and makes the unique id differ between elements of the same class key.
     */
    private int executionNumber = 1;
    /**
     * Zero means not yet known; useTool then takes the tool's version, while any value set before
     * is kept.
     */
    private double version;
    /**
     * Null until set, or until useTool builds it from the tool's defaults; a tool element reports
     * INVALID_PARAMETERS while it is null.
     */
    private WorkflowElementBeanParameterInternal parameters;
    /**
     * Keyed by each parameter key's unique key; useTool adds CREATOR for every key that has no
     * role yet.
     */
    private Map<String, WorkflowRole> parametersByRole = new LinkedHashMap<>();
    private Map<String, String> parameterNames = new LinkedHashMap<>();
    /**
     * Empty until the first setParameterNames call copies in the names that were in place before
     * it.
     */
    private Map<String, String> originalNames = new LinkedHashMap<>();
    private DoubleDouble location; // none until the editor's graph places the element
    private boolean dirty;

    /**
     * Set before or during any lookup, found or not, so ensureAdopted looks for the tool at most
     * once.
     */
    private boolean adopted;
    /**
     * Set only by adopt; when present it decides configurability and runs the configuration.
     */
    private WorkflowElementAdapter<Object, Object> adapter;
    private Algo algo;
    private Icon icon;
    private String toolTip;
    /**
     * The three handler lists start empty and are only replaced by unmodifiable lists in useTool
     * and updateHandlers.
     */
    private List<EditableWorkflowHandler> inputHandlers = Collections.emptyList();
    private List<EditableWorkflowHandler> outputHandlers = Collections.emptyList();
    private List<EditableWorkflowHandler> parameterHandlers = Collections.emptyList();
    /**
     * The tool's default parameters by key, the baseline for haveParametersChanged; stays empty
     * while there is no tool.
     */
    private Map<String, Parameter<?>> defaultParameters = Collections.emptyMap();

    private EditableWorkflowGroup group;
    /**
     * Null until setWorkflow; while null no edits are posted and no events are fired.
     */
    private EditableWorkflow workflow;

    ElementParts(EditableWorkflowElement owner, String classKey, String name) {
        this.owner = owner;
        this.classKey = classKey;
        this.name = name;
    }

    // ---- identity ----

    String getClassKey() {
        return classKey;
    }

    /** The class key and the execution number, as in "trim_action-2". */
    String getUniqueId() {
        return classKey + "-" + executionNumber;
    }

    void setExecutionNumber(int executionNumber) {
        this.executionNumber = executionNumber;
    }

    /** The class key of the tool the element runs: the tool's own once known, else the element's. */
    String getCommandId() {
        // This does not call ensureAdopted, so before the first adopting getter it returns the
        // element's own class key even for a tool element.
        return algo != null ? algo.getClassKey() : classKey;
    }

    boolean isInput() {
        return WorkflowBaseTool.isInputAction(classKey);
    }

    boolean isOutput() {
        return WorkflowBaseTool.isOutputAction(classKey);
    }

    String getName() {
        return name;
    }

    /** Renames; in a workflow the rename can be undone and the listeners hear of it. */
    void setName(final String newName) {
        final String oldName = name;
        // Equal names, including two nulls, post no edit and fire no event.
        if (Objects.equals(oldName, newName)) {
            return;
        }
        name = newName;
        if (workflow != null) {
            workflow.setDirty(true);
            // The edit holds both names so undo and redo swap them; each event carries the name
            // held before that step, e.g. undoing a rename from "A" to "B" fires with "B".
            workflow.postEdit(new AbstractUndoableEdit() {
                private static final long serialVersionUID = 1L;

                @Override
                public void undo() {
                    super.undo();
                    name = oldName;
                    workflow.fireEvent(new NameChangedEvent(owner, newName));
                }

                @Override
                public void redo() {
                    super.redo();
                    name = newName;
                    workflow.fireEvent(new NameChangedEvent(owner, oldName));
                }

                @Override
                public String getPresentationName() {
                    return "Rename";
                }
            });
            // Fired after the edit is posted, carrying the previous name.
            workflow.fireEvent(new NameChangedEvent(owner, oldName));
        }
    }

    double getVersion() {
        return version;
    }

    void setVersionNoEdit(double version) {
        this.version = version;
    }

    // ---- parameters ----

    WorkflowElementBeanParameterInternal getParameters() {
        return parameters;
    }

    void setParameters(final WorkflowElementBeanParameterInternal newParameters) {
        final WorkflowElementBeanParameterInternal old = parameters;
        parameters = newParameters;
        // Undo and redo also rebuild the handlers, since a tool's channels and keys are read from
        // the current parameters.
        changed(ChangeType.CONFIGURED, () -> {
            parameters = old;
            updateHandlers();
        }, () -> {
            parameters = newParameters;
            updateHandlers();
        }, "Configure");
        // Runs after changed() has fired the CONFIGURED event, so listeners of that event still
        // see the old handlers; a channel change event follows only if the handlers differ.
        updateHandlers();
    }

    /**
     * A tool may have other channels with other parameters: the handlers are made again from the
     * tool on the current parameters, and the workflow hears of a change.
     */
    private void updateHandlers() {
        // Without a tool there is nothing to rebuild and the lists stay as they are.
        if (algo == null) {
            return;
        }
        // The tool gets the parameters first because its channels and keys are read from it right
        // after.
        algo.setParameters(WorkflowBaseTool.toAlgoParameters(parameters));
        List<EditableWorkflowHandler> inputs = handlersOf(algo.getInputChannels());
        List<EditableWorkflowHandler> outputs = handlersOf(algo.getOutputChannels());
        List<EditableWorkflowHandler> keys = new ArrayList<>();
        for (Key<?> each : Keys.getAllKeys(algo, WorkflowBaseTool.toAlgoParameters(parameters))) {
            if (each instanceof ClcObjectKey) {
                keys.add(DefaultEditableWorkflowHandler.of(each));
            }
        }
        // Equal lists mean nothing changed: fields and listeners are left alone.
        if (inputs.equals(inputHandlers) && outputs.equals(outputHandlers) && keys.equals(parameterHandlers)) {
            return;
        }
        inputHandlers = inputs;
        outputHandlers = outputs;
        // Only this list needs wrapping; handlersOf already returns unmodifiable lists.
        parameterHandlers = Collections.unmodifiableList(keys);
        if (workflow != null) {
            workflow.fireEvent(new WorkflowChannelChangeEvent(workflow, owner));
        }
    }

    Map<String, WorkflowRole> getParametersByRole() {
        return parametersByRole;
    }

    void setParametersByRole(final Map<String, WorkflowRole> roles) {
        final Map<String, WorkflowRole> old = parametersByRole;
        // A null map becomes an empty one, and a copy is stored so later changes to the caller's
        // map do not reach the element.
        final Map<String, WorkflowRole> now = roles == null ? new LinkedHashMap<>() : new LinkedHashMap<>(roles);
        parametersByRole = now;
        // Undo and redo put back the very maps captured here.
        changed(ChangeType.LOCKING_CHANGED, () -> parametersByRole = old, () -> parametersByRole = now, "Lock parameters");
    }

    Map<String, String> getParameterNames() {
        return parameterNames;
    }

    /** The first names set in this session are kept as the original names. */
    void setParameterNames(final Map<String, String> names) {
        final Map<String, String> old = parameterNames;
        final Map<String, String> now = names == null ? new LinkedHashMap<>() : new LinkedHashMap<>(names);
        // Only the first rename with non-empty prior names captures originals; e.g. default "Size"
        // renamed to "Length", then to "Len", keeps "Size" as the original.
        if (originalNames.isEmpty()) {
            originalNames = new LinkedHashMap<>(old);
        }
        parameterNames = now;
        changed(ChangeType.PARAMETER_NAMES, () -> parameterNames = old, () -> parameterNames = now, "Rename parameters");
    }

    Map<String, String> getOriginalNames() {
        // Before any rename the current names are the originals.
        return originalNames.isEmpty() ? parameterNames : originalNames;
    }

    /** True when a stored parameter has other values than the tool's default. */
    boolean haveParametersChanged() {
        // With no parameters there is nothing to differ from the defaults.
        if (parameters == null) {
            return false;
        }
        for (Map.Entry<String, Parameter<?>> each : parameters.getInternalAlgoParameters().entrySet()) {
            Parameter<?> standard = defaultParameters.get(each.getKey());
            // Keys without a default and null values are skipped, so only parameters known on both
            // sides are compared, by their values.
            if (standard != null && each.getValue() != null
                    && !Objects.equals(standard.getValues(), each.getValue().getValues())) {
                return true;
            }
        }
        return false;
    }

    private void changed(final ChangeType type, final Runnable undo, final Runnable redo, final String presentationName) {
        // The element is marked dirty even when it is in no workflow yet.
        dirty = true;
        if (workflow == null) {
            return;
        }
        // One event, naming only this element, is fired now and again after each undo and redo.
        final WorkflowChangeEvent event = WorkflowChangeEvent.elementsChanged(workflow, Collections.singletonList(owner), type);
        workflow.setDirty(true);
        workflow.postEdit(new AbstractUndoableEdit() {
            private static final long serialVersionUID = 1L;

            @Override
            public void undo() {
                super.undo();
                // The state is restored before the event is fired, so listeners read the restored
                // values.
                undo.run();
                workflow.fireEvent(event);
            }

            @Override
            public void redo() {
                super.redo();
                redo.run();
                workflow.fireEvent(event);
            }

            @Override
            public String getPresentationName() {
                return presentationName;
            }
        });
        workflow.fireEvent(event);
    }

    // ---- the tool behind the element ----

    /** Takes over what the adapter knows of the tool: icon, tool tip, channels and defaults. */
    @SuppressWarnings("unchecked")
    void adopt(WorkflowElementAdapter<?, ?> adapter) {
        // Unchecked cast: the adapter is later called with the element and its parameters as plain
        // objects.
        this.adapter = (WorkflowElementAdapter<Object, Object>) adapter;
        Object behind = adapter.retrieve(owner);
        // Anything behind the element that is not an Algo leaves it without a tool, but the
        // adapter's icon and tool tip are still taken.
        useTool(behind instanceof Algo ? (Algo) behind : null, adapter.getIcon(), adapter.getToolTip());
    }

    /**
     * A tool element that was given no adapter finds its tool itself, through the action of its
     * class key.
     */
    private void ensureAdopted() {
        // Input and output elements never look for a tool.
        if (adopted || isInput() || isOutput()) {
            return;
        }
        adopted = true;
        WorkbenchManager manager = WorkbenchManager.getSharedInstance();
        // A missing manager or action manager leaves the action null and the element without a
        // tool.
        ClcAction action = manager == null || manager.getActionManager() == null ? null : manager.getActionManager().getAction(classKey);
        // Only an AlgoAction yields a tool; any other action leaves icon and tool tip unset, so
        // getToolTip falls back on the name.
        if (action instanceof AlgoAction) {
            useTool(((AlgoAction) action).createAlgo(), action.getIcon(), action.getToolTip());
        }
    }

    private void useTool(Algo tool, Icon icon, String toolTip) {
        // Even with a null tool the element counts as adopted and keeps the icon and tool tip,
        // while its parameters and handlers stay unchanged.
        adopted = true;
        this.algo = tool;
        this.icon = icon;
        this.toolTip = toolTip;
        if (tool == null) {
            return;
        }
        AlgoParameters defaults = tool.createNewDefaultParameterObject();
        defaultParameters = new LinkedHashMap<>(defaults.asMap());
        // A version set earlier is kept, so getValidState can report WRONG_VERSION against the
        // tool's own version.
        if (version == 0) {
            version = tool.getVersion();
        }
        // Parameters already set are kept; only an element with none gets the tool's defaults.
        if (parameters == null) {
            parameters = WorkflowElementBeanParameterInternal.createFrom(defaults.copy());
        }
        // Unlike updateHandlers, this rebuilds the handlers without firing a channel change event.
        tool.setParameters(WorkflowBaseTool.toAlgoParameters(parameters));
        inputHandlers = handlersOf(tool.getInputChannels());
        outputHandlers = handlersOf(tool.getOutputChannels());
        List<EditableWorkflowHandler> keys = new ArrayList<>();
        for (Key<?> each : Keys.getAllKeys(tool, WorkflowBaseTool.toAlgoParameters(parameters))) {
            // Parameters that take data objects can be fed by a connection.
            if (each instanceof ClcObjectKey) {
                keys.add(DefaultEditableWorkflowHandler.of(each));
            }
            // Every parameter has a role (locked for all but the creator unless set otherwise) and a name.
            parametersByRole.putIfAbsent(each.getUniqueKey(), WorkflowRole.CREATOR);
            parameterNames.putIfAbsent(each.getUniqueKey(), each.getShortDescription());
        }
        parameterHandlers = Collections.unmodifiableList(keys);
    }

    private static List<EditableWorkflowHandler> handlersOf(Collection<? extends Channel<?>> channels) {
        List<EditableWorkflowHandler> result = new ArrayList<>();
        // One handler per channel, in the channels' order.
        for (Channel<?> each : channels) {
            result.add(DefaultEditableWorkflowHandler.of(each));
        }
        return Collections.unmodifiableList(result);
    }

    Algo getAlgo() {
        ensureAdopted();
        return algo;
    }

    Icon getIcon() {
        ensureAdopted();
        return icon;
    }

    String getToolTip() {
        ensureAdopted();
        return toolTip != null ? toolTip : name;
    }

    List<EditableWorkflowHandler> getInputHandlers() {
        ensureAdopted();
        return inputHandlers;
    }

    List<EditableWorkflowHandler> getOutputHandlers() {
        ensureAdopted();
        return outputHandlers;
    }

    List<EditableWorkflowHandler> getParameterHandlers() {
        ensureAdopted();
        return parameterHandlers;
    }

    EditableWorkflowHandler findInputHandler(String handlerClassKey) {
        // Parameter handlers are searched only when no input handler matches, so an input handler
        // wins when both share a key.
        EditableWorkflowHandler found = find(getInputHandlers(), handlerClassKey);
        return found != null ? found : find(getParameterHandlers(), handlerClassKey);
    }

    EditableWorkflowHandler findOutputHandler(String handlerClassKey) {
        return find(getOutputHandlers(), handlerClassKey);
    }

    /** By the handler's class key, or by the id of its port in the graph ("element#in#key"). */
    private static EditableWorkflowHandler find(List<EditableWorkflowHandler> handlers, String handlerClassKey) {
        for (EditableWorkflowHandler each : handlers) {
            if (Objects.equals(each.getClassKey(), handlerClassKey)) {
                return each;
            }
        }
        // Reached only when no class key matches: the string is read as a port id, and a null
        // result means no handler.
        String fromPortId = WorkflowIdTool.toHandlerId(handlerClassKey);
        if (fromPortId != null) {
            for (EditableWorkflowHandler each : handlers) {
                if (fromPortId.equals(each.getClassKey())) {
                    return each;
                }
            }
        }
        return null;
    }

    // ---- validity and configuration ----

    /**
     * Inputs and outputs are always valid. A tool element is unknown without its tool, of the
     * wrong version when its version is not the tool's, and invalid without parameters.
     */
    ElementState getValidState() {
        if (isInput() || isOutput()) {
            return ElementState.VALID;
        }
        // This may trigger the tool lookup.
        Algo tool = getAlgo();
        if (tool == null) {
            return ElementState.UNKNOWN;
        }
        // Versions are compared after WorkflowTool.adjustVersion, so two values that adjust to the
        // same number count as equal.
        if (WorkflowTool.adjustVersion(version) != WorkflowTool.adjustVersion(tool.getVersion())) {
            return ElementState.WRONG_VERSION;
        }
        return parameters == null ? ElementState.INVALID_PARAMETERS : ElementState.VALID;
    }

    boolean canBeConfigured() {
        ensureAdopted();
        // With an adapter, the adapter alone decides; without one, a tool with at least one
        // default parameter is enough.
        if (adapter != null) {
            return adapter.canBeConfigured(owner, WorkflowBaseTool.toAlgoParameters(parameters));
        }
        return algo != null && !defaultParameters.isEmpty();
    }

    /** The parameters the user approved in the element's wizard, or null. */
    WorkflowElementBeanParameterInternal configure() {
        ensureAdopted();
        // Only an adapter can configure, so an element whose tool came from its action's lookup
        // always gets null.
        if (adapter == null) {
            return null;
        }
        return adapter.configure(WorkflowBaseTool.toAlgoParameters(parameters), name);
    }

    /**
     * Checks the connections into this element: each must end at one of its handlers, a handler
     * takes no more connections than its multiplicity allows, and a tool element needs its tool.
     */
    void checkConnections(List<EditableWorkflowConnection> connections, Target<String> problems) {
        // Connections into input and output elements are not checked.
        if (isInput() || isOutput()) {
            return;
        }
        // Parameter handlers count as inputs because data-object parameters can be fed by a
        // connection; with no tool both lists are empty and every connection in is reported as
        // unknown.
        List<EditableWorkflowHandler> all = new ArrayList<>(getInputHandlers());
        all.addAll(getParameterHandlers());
        Map<EditableWorkflowHandler, Integer> counts = new LinkedHashMap<>();
        for (EditableWorkflowConnection each : connections) {
            // Null entries and connections into other elements are skipped.
            if (each == null || !owner.equals(each.getTarget())) {
                continue;
            }
            EditableWorkflowHandler in = each.getInputReference();
            if (in == null || !all.contains(in)) {
                // A null reference gives the message with no handler name.
                problems.put("connection to unknown input " + (in == null ? "" : "'" + in.getName() + "'"));
                continue;
            }
            counts.merge(in, 1, Integer::sum);
        }
        for (Map.Entry<EditableWorkflowHandler, Integer> each : counts.entrySet()) {
            Multiplicity multiplicity = each.getKey().getMultiplicity();
            // Only the upper bound is checked here; e.g. upper bound 1 with two connections gives
            // one problem. The lower bound is left to missingIncomingConnections.
            if (multiplicity != null && each.getValue() > multiplicity.getUpperBound()) {
                problems.put("too many connections to '" + each.getKey().getName() + "'");
            }
        }
    }

    /** How many more connections into the handler its multiplicity asks for. */
    int missingIncomingConnections(Collection<EditableWorkflowConnection> connections, EditableWorkflowHandler handler) {
        // No handler or no multiplicity asks for nothing.
        if (handler == null || handler.getMultiplicity() == null) {
            return 0;
        }
        int count = 0;
        for (EditableWorkflowConnection each : connections) {
            if (owner.equals(each.getTarget()) && handler.equals(each.getInputReference())) {
                count++;
            }
        }
        // E.g. lower bound 2 with one connection gives 1; more connections than the bound give 0,
        // never a negative count.
        return Math.max(0, handler.getMultiplicity().getLowerBound() - count);
    }

    // ---- place in the workflow ----

    DoubleDouble getLocation() {
        return location;
    }

    void setLocation(DoubleDouble location) {
        this.location = location;
    }

    boolean isDirty() {
        return dirty;
    }

    void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** The group of the element while that group is part of the element's workflow. */
    EditableWorkflowGroup getWorkflowGroup() {
        // A default group of this same workflow that is no longer in its group list counts as no
        // group; groups of other kinds or other workflows are returned as set.
        if (group instanceof DefaultEditableWorkflowGroup && workflow != null
                && ((DefaultEditableWorkflowGroup) group).getWorkflow() == workflow
                && !workflow.getWorkflowGroups().contains(group)) {
            return null;
        }
        return group;
    }

    void setWorkflowGroup(EditableWorkflowGroup group) {
        this.group = group;
    }

    void setWorkflow(EditableWorkflow workflow) {
        this.workflow = workflow;
    }
}
