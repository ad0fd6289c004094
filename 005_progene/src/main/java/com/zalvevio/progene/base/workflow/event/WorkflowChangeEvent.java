/*
 * Carries one change of an editable workflow to its listeners: a ChangeType, lists of the
 * elements, connections, groups or located objects involved, and an optional parameter object. The
 * factory methods each fill at most one list, and the constructor turns every null collection into
 * an empty list, so getters never return null lists. Each non-null collection is copied into an
 * unmodifiable list, so later changes to the caller's collections do not show in the event.
 * inverse builds the event that reports an undo from the same contents with the paired change
 * type.
 */
package com.zalvevio.progene.base.workflow.event;

import com.zalvevio.api.free.datatypes.framework.listener.ObjectEvent;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowConnection;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowGroup;
import com.zalvevio.progene.base.workflow.editor.WorkflowLocatable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A change of an editable workflow: what kind of change and which elements, connections, groups
 * or located objects it concerns. The object of the event is the workflow.
 */
public class WorkflowChangeEvent extends ObjectEvent {

    public enum ChangeType {
        ADD,
        REMOVE,
        ADD_TO_GROUP,
        REMOVE_FROM_GROUP,
        CONNECTED,
        UNCONNECTED,
        CONNECTION_PRIORITY,
        CONFIGURED,
        LOCKING_CHANGED,
        PARAMETER_NAMES,
        HANDLER_UPDATED,
        CELL_MOVE,
        INPUT_ORDER,
        VERSION,
        MIGRATION_STARTED,
        MIGRATION,
        UNDO_MIGRATION;

        /** The change that takes this one back (the type itself where there is none). */
        ChangeType inverse() {
            switch (this) {
                case ADD: return REMOVE;
                case REMOVE: return ADD;
                case ADD_TO_GROUP: return REMOVE_FROM_GROUP;
                case REMOVE_FROM_GROUP: return ADD_TO_GROUP;
                case CONNECTED: return UNCONNECTED;
                case UNCONNECTED: return CONNECTED;
                case MIGRATION: return UNDO_MIGRATION;
                case UNDO_MIGRATION: return MIGRATION;
                default: return this;
            }
        }
    }

    private final ChangeType changeType;
    private final List<EditableWorkflowElement> elements;
    private final List<EditableWorkflowConnection> connections;
    private final List<EditableWorkflowGroup> groups;
    private final List<WorkflowLocatable> locatables;
    /**
     * Any object; only parameterChange and inverse set it, all other factories leave it null.
     */
    private final Object parameters;

    public WorkflowChangeEvent(EditableWorkflow workflow, ChangeType changeType, Collection<? extends EditableWorkflowElement> elements,
                               Collection<? extends EditableWorkflowConnection> connections, Collection<? extends EditableWorkflowGroup> groups,
                               Collection<? extends WorkflowLocatable> locatables, Object parameters) {
        // The workflow becomes the event's object, which getWorkflow casts back.
        super(workflow);
        this.changeType = changeType;
        this.elements = copy(elements);
        this.connections = copy(connections);
        this.groups = copy(groups);
        this.locatables = copy(locatables);
        this.parameters = parameters;
    }

    private static <T> List<T> copy(Collection<? extends T> c) {
        // Listeners get lists they cannot change, and a null collection becomes an empty list.
        return c == null ? Collections.<T>emptyList() : Collections.unmodifiableList(new ArrayList<T>(c));
    }

    /** A change that names no elements, such as a migration. */
    public static WorkflowChangeEvent simpleChange(EditableWorkflow workflow, ChangeType changeType) {
        return new WorkflowChangeEvent(workflow, changeType, null, null, null, null, null);
    }

    /** A change that carries a parameter, e.g. the migration for {@link ChangeType#UNDO_MIGRATION}. */
    public static WorkflowChangeEvent parameterChange(EditableWorkflow workflow, ChangeType changeType, Object parameters) {
        return new WorkflowChangeEvent(workflow, changeType, null, null, null, null, parameters);
    }

    public static WorkflowChangeEvent migrationStarted(EditableWorkflow workflow) {
        return simpleChange(workflow, ChangeType.MIGRATION_STARTED);
    }

    public static WorkflowChangeEvent elementsChanged(EditableWorkflow workflow, Collection<? extends EditableWorkflowElement> elements, ChangeType changeType) {
        // Only the elements are filled; connections, groups and locatables stay empty.
        return new WorkflowChangeEvent(workflow, changeType, elements, null, null, null, null);
    }

    public static WorkflowChangeEvent connectionChanged(EditableWorkflow workflow, Collection<? extends EditableWorkflowConnection> connections, ChangeType changeType) {
        return new WorkflowChangeEvent(workflow, changeType, null, connections, null, null, null);
    }

    public static WorkflowChangeEvent groupsChanged(EditableWorkflow workflow, Collection<? extends EditableWorkflowGroup> groups, ChangeType changeType) {
        return new WorkflowChangeEvent(workflow, changeType, null, null, groups, null, null);
    }

    public static WorkflowChangeEvent locationsChanged(EditableWorkflow workflow, Collection<? extends WorkflowLocatable> locatables) {
        // A move always has the CELL_MOVE type and names only the moved objects.
        return new WorkflowChangeEvent(workflow, ChangeType.CELL_MOVE, null, null, null, locatables, null);
    }

    /** The event that reports the undoing of this change. */
    public WorkflowChangeEvent inverse() {
        // The lists are copied again by the constructor; the parameter object is shared with this
        // event.
        return new WorkflowChangeEvent(getWorkflow(), changeType.inverse(), elements, connections, groups, locatables, parameters);
    }

    public EditableWorkflow getWorkflow() {
        // The cast holds because every constructor call takes an EditableWorkflow as the object.
        return (EditableWorkflow) getObject();
    }

    public ChangeType getChangeType() {
        return changeType;
    }

    public List<EditableWorkflowElement> getWorkflowElements() {
        return elements;
    }

    /**
     * Returns the whole list of connections.
     */
    public List<EditableWorkflowConnection> getWorkflowConnection() {
        return connections;
    }

    public List<EditableWorkflowGroup> getWorkflowGroups() {
        return groups;
    }

    public List<WorkflowLocatable> getLocatables() {
        return locatables;
    }

    public Object getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        // Only the change type is shown; the lists are left out.
        return "WorkflowChangeEvent[" + changeType + "]";
    }
}
