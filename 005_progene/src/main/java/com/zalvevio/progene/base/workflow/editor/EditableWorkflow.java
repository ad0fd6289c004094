/*
 * Keeps the editor's model of a workflow in five lists: tool elements, inputs, outputs,
 * connections and groups. Adds, removes, moves and input reorders change the list first and then
 * call changed(), which marks the object dirty, posts an undoable edit and fires the event; undo
 * and redo replay captured lambdas and fire the inverse or the same event. postEdit drops edits
 * while a no-undo block is open, otherwise puts them in the innermost open undo block, otherwise
 * hands them to the superclass. The layout is a string that is refreshed from an attached graph
 * model when it is read, saved or copied.
 */
package com.zalvevio.progene.base.workflow.editor;

import com.zalvevio.api.base.math.misc.DoubleDouble;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.util.Named;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.ClcObjectListener;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectListener;
import com.zalvevio.plugins.workflow.MigrationInitialiser;
import com.zalvevio.progene.base.workflow.event.WorkflowChangeEvent;
import com.zalvevio.progene.base.workflow.event.WorkflowChangeEvent.ChangeType;

import javax.swing.Icon;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A workflow that is being built or changed in the editor. It holds the elements (tools), the
 * workflow inputs and outputs, the connections and the groups. Every structural change fires a
 * {@link WorkflowChangeEvent} to the listeners and is recorded as an undoable edit, unless it
 * happens inside a no-undo block.
 */
public class EditableWorkflow extends ClcObject implements Workflow, Named {

    /** Api version of workflows made by this code. */
    public static final double CURRENT_WORKFLOW_API_VERSION = 1.5;

    /**
     * Only tool elements; inputs and outputs have their own lists so getAllElements can give them
     * in input, tool, output order. The getters return copies, so changing a returned list leaves
     * these lists as they are.
     */
    private final List<EditableWorkflowElement> elements = new ArrayList<>();
    private final List<EditableWorkflowElement> inputs = new ArrayList<>();
    private final List<EditableWorkflowElement> outputs = new ArrayList<>();
    private final List<EditableWorkflowConnection> connections = new ArrayList<>();
    private final List<EditableWorkflowGroup> groups = new ArrayList<>();

    /**
     * A random UUID to start with; the constructor passes it to setId, so the object id and the
     * unique id begin equal.
     */
    private String uniqueId = UUID.randomUUID().toString();
    private int majorVersion = 0;
    private int minorVersion = 1;
    private double workflowApiVersion = CURRENT_WORKFLOW_API_VERSION;
    private Icon workflowIcon;
    /**
     * Grows by one per successful save only; a copy starts again at zero.
     */
    private int saveCount;
    /**
     * The layout as last loaded, set or read from the graph model; null until one of these
     * happens.
     */
    private String serializedGraphModel;
    private EditableWorkflowGraphModel graphModel;

    /**
     * Depth of nested no-undo blocks; edits are dropped while it is above zero.
     */
    private int noUndoDepth;
    /**
     * Stack of open compound edits; the last one is the innermost and collects posted edits.
     */
    private final List<CompoundEdit> openUndoBlocks = new ArrayList<>();

    public EditableWorkflow() {
        super("Workflow");
        setId(uniqueId);
    }

    // ---- Workflow ----

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /** The workflow's id is its unique id (e.g. a workflow plug-in id set on a generated workflow). */
    @Override
    public void setId(String id) {
        super.setId(id);
        // A null id still goes to the superclass but leaves the unique id unchanged.
        if (id != null) {
            this.uniqueId = id;
        }
    }

    /** The workflow version as a number, major.minor (minor as decimal digits). */
    @Override
    public double getVersion() {
        // Major 1 and minor 12 give the string "1.12" and the number 1.12; minor 10 gives "1.10",
        // which parses to 1.1, the same number as minor 1.
        return Double.parseDouble(majorVersion + "." + minorVersion);
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    /** Sets the version; false (and nothing changes) for a missing or negative part. */
    public boolean setVersion(Integer major, Integer minor) {
        if (major == null || minor == null || major < 0 || minor < 0) {
            return false;
        }
        // Setting the current version again still returns true but neither marks the object dirty
        // nor fires an event.
        if (major != majorVersion || minor != minorVersion) {
            majorVersion = major;
            minorVersion = minor;
            setDirty(true);
            // The version change fires an event but posts no undoable edit.
            fireEvent(WorkflowChangeEvent.simpleChange(this, ChangeType.VERSION));
        }
        return true;
    }

    @Override
    public double getWorkflowApiVersion() {
        return workflowApiVersion;
    }

    public void setWorkflowApiVersion(double workflowApiVersion) {
        // Sets the field only: no dirty flag, no event, no edit.
        this.workflowApiVersion = workflowApiVersion;
    }

    public void setWorkflowIcon(Icon icon) {
        this.workflowIcon = icon;
    }

    @Override
    public Icon getIcon() {
        // Without an icon of its own the workflow shows the one the superclass gives.
        return workflowIcon != null ? workflowIcon : super.getIcon();
    }

    /** Tool elements (neither workflow inputs nor outputs). */
    @Override
    public List<EditableWorkflowElement> getWorkflowElements() {
        return new ArrayList<>(elements);
    }

    @Override
    public List<EditableWorkflowElement> getWorkflowInputs() {
        return new ArrayList<>(inputs);
    }

    @Override
    public List<EditableWorkflowElement> getWorkflowOutputs() {
        return new ArrayList<>(outputs);
    }

    @Override
    public List<EditableWorkflowConnection> getWorkflowConnections() {
        return new ArrayList<>(connections);
    }

    public List<EditableWorkflowGroup> getWorkflowGroups() {
        return new ArrayList<>(groups);
    }

    /** Inputs, tool elements and outputs, in that order. */
    public List<EditableWorkflowElement> getAllElements() {
        // Presized to the three lists so addAll does not grow it.
        List<EditableWorkflowElement> all = new ArrayList<>(inputs.size() + elements.size() + outputs.size());
        all.addAll(inputs);
        all.addAll(elements);
        all.addAll(outputs);
        return all;
    }

    /** The element (input, tool or output) with the given unique id, or null. */
    public EditableWorkflowElement getElementById(String id) {
        if (id == null) {
            return null;
        }
        // Linear search over a fresh list; if two elements share an id, the first in input, tool,
        // output order wins.
        for (EditableWorkflowElement each : getAllElements()) {
            if (id.equals(each.getUniqueId())) {
                return each;
            }
        }
        return null;
    }

    /** The number of elements of all kinds. */
    public int size() {
        return inputs.size() + elements.size() + outputs.size();
    }

    // ---- structural changes ----

    public void addElements(Collection<? extends EditableWorkflowElement> added) {
        addTo(elements, added);
    }

    public void removeElements(Collection<? extends EditableWorkflowElement> removed) {
        removeFrom(elements, removed);
    }

    public void addWorkflowInputs(Collection<? extends EditableWorkflowElement> added) {
        addTo(inputs, added);
    }

    public void removeWorkflowInputs(Collection<? extends EditableWorkflowElement> removed) {
        removeFrom(inputs, removed);
    }

    public void addWorkflowOutputs(Collection<? extends EditableWorkflowElement> added) {
        addTo(outputs, added);
    }

    public void removeWorkflowOutputs(Collection<? extends EditableWorkflowElement> removed) {
        removeFrom(outputs, removed);
    }

    public void addConnections(Collection<? extends EditableWorkflowConnection> added) {
        // The argument is copied, so the lambdas below hold a list the caller can no longer
        // change.
        final List<EditableWorkflowConnection> list = new ArrayList<>(added);
        // Connections already present (by equals) are dropped; if none is left, nothing is marked,
        // recorded or fired.
        list.removeAll(connections);
        if (list.isEmpty()) {
            return;
        }
        connections.addAll(list);
        // Undo and redo remove or add exactly the connections added here, not the caller's whole
        // collection.
        changed(WorkflowChangeEvent.connectionChanged(this, list, ChangeType.CONNECTED),
                () -> connections.removeAll(list), () -> connections.addAll(list), "Connect");
    }

    public void removeConnections(Collection<? extends EditableWorkflowConnection> removed) {
        final List<EditableWorkflowConnection> list = new ArrayList<>(removed);
        // Only connections this workflow holds are removed and recorded; an argument with none of
        // them changes nothing.
        list.retainAll(connections);
        if (list.isEmpty()) {
            return;
        }
        connections.removeAll(list);
        changed(WorkflowChangeEvent.connectionChanged(this, list, ChangeType.UNCONNECTED),
                () -> connections.addAll(list), () -> connections.removeAll(list), "Disconnect");
    }

    public void addWorkflowGroups(Collection<? extends EditableWorkflowGroup> added) {
        final List<EditableWorkflowGroup> list = new ArrayList<>(added);
        list.removeAll(groups);
        if (list.isEmpty()) {
            return;
        }
        // Groups are numbered and added one at a time, so each later group in the same call is
        // checked against the earlier ones too.
        for (EditableWorkflowGroup each : list) {
            ensureFreeNumber(each);
            groups.add(each);
            // Default groups are linked to this workflow here; other group kinds are added without
            // a link.
            if (each instanceof DefaultEditableWorkflowGroup) {
                ((DefaultEditableWorkflowGroup) each).setWorkflow(this);
            }
        }
        changed(WorkflowChangeEvent.groupsChanged(this, list, ChangeType.ADD),
                () -> groups.removeAll(list), () -> groups.addAll(list), "Group");
    }

    /** A group whose unique id another group of this workflow has gets the smallest free number. */
    private void ensureFreeNumber(EditableWorkflowGroup group) {
        // Collects the unique ids of the groups already in this workflow; the group being added is
        // not yet among them.
        List<String> used = new ArrayList<>();
        for (EditableWorkflowGroup each : groups) {
            used.add(each.getUniqueId());
        }
        if (!used.contains(group.getUniqueId())) {
            return;
        }
        // Tries execution numbers 1, 2, 3 and so on, reading the unique id after each, and stops
        // at the first whose id is not taken.
        int number = 1;
        do {
            group.setExecutionNumber(number++);
        } while (used.contains(group.getUniqueId()));
    }

    public void removeWorkflowGroups(Collection<? extends EditableWorkflowGroup> removed) {
        final List<EditableWorkflowGroup> list = new ArrayList<>(removed);
        list.retainAll(groups);
        if (list.isEmpty()) {
            return;
        }
        groups.removeAll(list);
        changed(WorkflowChangeEvent.groupsChanged(this, list, ChangeType.REMOVE),
                () -> groups.addAll(list), () -> groups.removeAll(list), "Ungroup");
    }

    /** Sets new graph locations; one undoable move. */
    public void changeLocations(Map<? extends WorkflowLocatable, DoubleDouble> newLocations) {
        // An empty map changes nothing and records no edit.
        if (newLocations.isEmpty()) {
            return;
        }
        // Old locations are read before anything moves, so undo puts each item back where it was;
        // the LinkedHashMap keeps the argument's order.
        final Map<WorkflowLocatable, DoubleDouble> oldLocations = new LinkedHashMap<>();
        // A copy, so changes the caller makes to its map later do not change what redo applies.
        final Map<WorkflowLocatable, DoubleDouble> targets = new LinkedHashMap<>(newLocations);
        for (WorkflowLocatable each : targets.keySet()) {
            oldLocations.put(each, each.getLocation());
        }
        setLocations(targets);
        changed(WorkflowChangeEvent.locationsChanged(this, targets.keySet()),
                () -> setLocations(oldLocations), () -> setLocations(targets), "Move");
    }

    private static void setLocations(Map<WorkflowLocatable, DoubleDouble> locations) {
        for (Map.Entry<WorkflowLocatable, DoubleDouble> each : locations.entrySet()) {
            each.getKey().setLocation(each.getValue());
        }
    }

    /**
     * Puts the workflow inputs in the given order (inputs not named keep their relative order
     * after the named ones) and renumbers them.
     */
    public void updateWorkflowInputOrder(List<? extends EditableWorkflowElement> order) {
        // Snapshot of the current order, restored by undo.
        final List<EditableWorkflowElement> before = new ArrayList<>(inputs);
        List<EditableWorkflowElement> after = new ArrayList<>();
        // With inputs [a, b, c] and order [c, x, c], x is skipped as not an input and the second c
        // as a duplicate, giving [c]; the loop below appends a and b, so the result is [c, a, b].
        for (EditableWorkflowElement each : order) {
            if (inputs.contains(each) && !after.contains(each)) {
                after.add(each);
            }
        }
        for (EditableWorkflowElement each : inputs) {
            if (!after.contains(each)) {
                after.add(each);
            }
        }
        final List<EditableWorkflowElement> newOrder = after;
        replaceInputs(newOrder);
        // The edit is recorded and the event fired even when the new order equals the old one.
        changed(WorkflowChangeEvent.elementsChanged(this, newOrder, ChangeType.INPUT_ORDER),
                () -> replaceInputs(before), () -> replaceInputs(newOrder), "Order inputs");
    }

    private void replaceInputs(List<EditableWorkflowElement> order) {
        inputs.clear();
        inputs.addAll(order);
        // Execution numbers start at 1 and follow list order; undo renumbers again through the
        // same method.
        for (int i = 0; i < inputs.size(); i++) {
            inputs.get(i).setExecutionNumber(i + 1);
        }
    }

    /** True when both ends and both handlers of the connection belong to this workflow. */
    public boolean isConnectionValid(EditableWorkflowConnection connection) {
        if (connection == null) {
            return false;
        }
        EditableWorkflowElement source = connection.getSource();
        EditableWorkflowElement target = connection.getTarget();
        List<EditableWorkflowElement> all = getAllElements();
        // Both ends must be present among inputs, tools or outputs of this workflow.
        if (source == null || target == null || !all.contains(source) || !all.contains(target)) {
            return false;
        }
        EditableWorkflowHandler out = connection.getOutputReference();
        EditableWorkflowHandler in = connection.getInputReference();
        // A null handler on either side passes; a set output handler must be one of the source's
        // output handlers.
        if (out != null && !source.getOutputHandlers().contains(out)) {
            return false;
        }
        // The target side may be an input handler or a parameter handler of the target.
        return in == null || target.getInputHandlers().contains(in) || target.getParameterHandlers().contains(in);
    }

    private void addTo(final List<EditableWorkflowElement> target, Collection<? extends EditableWorkflowElement> added) {
        // Copy of the argument without elements already in the target list; an empty result
        // changes nothing.
        final List<EditableWorkflowElement> list = new ArrayList<>(added);
        list.removeAll(target);
        if (list.isEmpty()) {
            return;
        }
        target.addAll(list);
        for (EditableWorkflowElement each : list) {
            // Elements that keep ElementParts are linked to this workflow; undo removes them from
            // the list but leaves that link.
            if (each instanceof ElementSupport) {
                ((ElementSupport) each).parts().setWorkflow(this);
            }
        }
        changed(WorkflowChangeEvent.elementsChanged(this, list, ChangeType.ADD),
                () -> target.removeAll(list), () -> target.addAll(list), "Add");
    }

    private void removeFrom(final List<EditableWorkflowElement> target, Collection<? extends EditableWorkflowElement> removed) {
        // Only elements the target list holds are removed and recorded.
        final List<EditableWorkflowElement> list = new ArrayList<>(removed);
        list.retainAll(target);
        if (list.isEmpty()) {
            return;
        }
        target.removeAll(list);
        changed(WorkflowChangeEvent.elementsChanged(this, list, ChangeType.REMOVE),
                () -> target.addAll(list), () -> target.removeAll(list), "Remove");
    }

    /** Marks the workflow dirty, records the edit and tells the listeners. */
    private void changed(final WorkflowChangeEvent event, final Runnable undo, final Runnable redo, final String name) {
        // Callers have already changed the lists; this step only marks, records and notifies, in
        // that order.
        setDirty(true);
        // Whether the edit reaches the history depends on postEdit: it may be dropped or gathered
        // into an open block.
        postEdit(new AbstractUndoableEdit() {
            private static final long serialVersionUID = 1L;

            @Override
            public void undo() {
                // AbstractUndoableEdit.undo throws CannotUndoException when the edit cannot be
                // undone, so the lambda only runs from a valid state.
                super.undo();
                undo.run();
                setDirty(true);
                // Listeners get the inverse event, so an add is undone as a remove.
                fireEvent(event.inverse());
            }

            @Override
            public void redo() {
                // AbstractUndoableEdit.redo throws CannotRedoException when the edit cannot be
                // redone, before the lambda runs.
                super.redo();
                redo.run();
                setDirty(true);
                fireEvent(event);
            }

            @Override
            public String getPresentationName() {
                return name;
            }
        });
        // The event fires after the edit is posted, once the change is in place.
        fireEvent(event);
    }

    // ---- api migrations ----

    /**
     * Api 1.1 to 1.2: the input elements that still stand among the tool elements become workflow
     * inputs. They keep their identity, so the initialiser (which fills a replacing element from
     * the one it replaces) has nothing to do here.
     */
    public void migrateFrom11To12(Collection<? extends WorkflowElement> structure, MigrationInitialiser initialiser) {
        moveToEnd(structure, inputs, 1.2);
    }

    /** Api 1.2 to 1.3: the output elements among the tool elements become workflow outputs. */
    public void migrateFrom12To13(Collection<? extends WorkflowElement> structure, MigrationInitialiser initialiser) {
        moveToEnd(structure, outputs, 1.3);
    }

    private void moveToEnd(Collection<? extends WorkflowElement> structure, List<EditableWorkflowElement> target, double apiVersion) {
        // The no-undo block keeps any edit posted during the move out of the history; finally
        // restores the depth even when the move throws.
        startNoUndoBlock();
        try {
            for (WorkflowElement each : structure) {
                // Only editable elements that were in the tool list move; they go to the end of
                // the target list in the order of the structure.
                if (each instanceof EditableWorkflowElement && elements.remove(each)) {
                    target.add((EditableWorkflowElement) each);
                }
            }
            // The api version is only ever raised here, never lowered.
            if (workflowApiVersion < apiVersion) {
                workflowApiVersion = apiVersion;
            }
            setDirty(true);
        } finally {
            endNoUndoBlock();
        }
        // The event fires after the no-undo block has closed.
        fireEvent(WorkflowChangeEvent.simpleChange(this, ChangeType.MIGRATION));
    }

    // ---- undo blocks ----

    @Override
    public void postEdit(UndoableEdit edit) {
        // A no-undo block wins over an open undo block: edits are dropped even when a block is
        // collecting.
        if (noUndoDepth > 0) {
            return;
        }
        if (!openUndoBlocks.isEmpty()) {
            // The innermost open block collects the edit; it reaches the history only when that
            // block ends.
            openUndoBlocks.get(openUndoBlocks.size() - 1).addEdit(edit);
            return;
        }
        super.postEdit(edit);
    }

    /** Changes until the matching {@link #endUndoBlock()} are undone as one. */
    @Override
    public void startUndoBlock(final String name) {
        openUndoBlocks.add(new CompoundEdit() {
            private static final long serialVersionUID = 1L;

            @Override
            public String getPresentationName() {
                return name;
            }
        });
    }

    @Override
    public void endUndoBlock() {
        // An end without a matching start is ignored.
        if (openUndoBlocks.isEmpty()) {
            return;
        }
        CompoundEdit block = openUndoBlocks.remove(openUndoBlocks.size() - 1);
        // end() closes the compound edit so it can be undone as one.
        block.end();
        // A block is significant only if one of its edits is, so an empty block is dropped;
        // posting goes through postEdit, so a nested block lands in the block around it.
        if (block.isSignificant()) {
            postEdit(block);
        }
    }

    /** Changes until the matching {@link #endNoUndoBlock()} are not recorded for undo. */
    @Override
    public void startNoUndoBlock() {
        // Blocks can nest; each start needs one end.
        noUndoDepth++;
    }

    @Override
    public void endNoUndoBlock() {
        // The depth never goes below zero, so extra ends do no harm.
        if (noUndoDepth > 0) {
            noUndoDepth--;
        }
    }

    // ---- listeners ----

    public void removeAllListeners() {
        for (ObjectListener each : getListeners()) {
            removeListener(each);
        }
    }

    public void removeAllClcObjectListeners() {
        for (ClcObjectListener each : getClcObjectListeners()) {
            removeClcObjectListener(each);
        }
    }

    // ---- graph model and saving ----

    /**
     * Connects the editor's graph model to this workflow and returns the model built from the
     * stored layout.
     */
    public Object initialiseModel(EditableWorkflowGraphModel model) {
        // The model is kept so later reads of the layout come from it instead of the stored
        // string.
        this.graphModel = model;
        // The stored string may still be null for a workflow with no saved layout.
        return model.deSerialize(serializedGraphModel);
    }

    public String getSerializedGraphModel() {
        // With a model attached, the cached string is replaced by the model's current layout on
        // every read.
        if (graphModel != null) {
            serializedGraphModel = graphModel.serialize();
        }
        return serializedGraphModel;
    }

    public void setSerializedGraphModel(String serialized) {
        this.serializedGraphModel = serialized;
    }

    /** How often the workflow was saved; changes with each save. */
    public int getSaveCount() {
        return saveCount;
    }

    @Override
    public boolean save() throws PersistenceException {
        // Refreshes the cached layout from the graph model before the base save runs.
        getSerializedGraphModel();
        boolean saved = super.save();
        // A failed save, or one that throws, leaves the count unchanged.
        if (saved) {
            saveCount++;
        }
        return saved;
    }

    /** A copy with the same elements, connections, groups and versions. */
    @Override
    public ClcObject createObject() {
        EditableWorkflow copy = copyBaseInto(new EditableWorkflow());
        // Fields are set directly after the constructor, so the copy has the same unique id and
        // not the random one the constructor drew.
        copy.uniqueId = uniqueId;
        copy.majorVersion = majorVersion;
        copy.minorVersion = minorVersion;
        copy.workflowApiVersion = workflowApiVersion;
        copy.workflowIcon = workflowIcon;
        copy.serializedGraphModel = getSerializedGraphModel();
        // The lists are new but hold the same element, connection and group objects as this
        // workflow.
        copy.elements.addAll(elements);
        copy.inputs.addAll(inputs);
        copy.outputs.addAll(outputs);
        copy.connections.addAll(connections);
        copy.groups.addAll(groups);
        return copy;
    }
}
