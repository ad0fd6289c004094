/*
 * A group keeps its own element list and also sets each element's group reference through
 * ElementSupport, so both sides change together in the constructor, in removeElement and in its
 * undo and redo. Renames and removals post undoable edits and mark the workflow dirty, and renames
 * fire name change events, but only after setWorkflow has attached a workflow; a detached group
 * changes silently. Undo blocks are passed to the attached workflow and ignored otherwise.
 */
package com.zalvevio.progene.base.workflow.editor;

import com.zalvevio.api.base.math.misc.DoubleDouble;
import com.zalvevio.api.clc.workflow.util.WorkflowIdTool;
import com.zalvevio.api.free.datatypes.framework.listener.NameChangedEvent;

import javax.swing.undo.AbstractUndoableEdit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A named group of elements. It takes the elements at creation; once added to a workflow,
 * renames and removals of elements go through the workflow (undoable, with events).
 */
public class DefaultEditableWorkflowGroup implements EditableWorkflowGroup {

    /**
     * Holds each element once, in the order first given.
     */
    private final List<EditableWorkflowElement> elements = new ArrayList<>();
    private String name;
    /**
     * Until setExecutionNumber is called, the unique id ends in -1, so such groups share an id; a
     * number of 3 gives CLASS_KEY followed by -3.
     */
    private int executionNumber = 1;
    private DoubleDouble location = new DoubleDouble(0, 0);
    private EditableWorkflow workflow;

    public DefaultEditableWorkflowGroup(Collection<? extends EditableWorkflowElement> elements, String name) {
        this.name = name;
        // Repeated elements are skipped. Only the element's group reference is set; a group that
        // held it before keeps it in its list.
        for (EditableWorkflowElement each : elements) {
            if (!this.elements.contains(each)) {
                this.elements.add(each);
                setGroupOf(each, this);
            }
        }
    }

    private static void setGroupOf(EditableWorkflowElement element, EditableWorkflowGroup group) {
        // Elements that are not ElementSupport get no group reference but are still listed.
        if (element instanceof ElementSupport) {
            ((ElementSupport) element).parts().setWorkflowGroup(group);
        }
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }

    @Override
    public String getUniqueId() {
        return CLASS_KEY + "-" + executionNumber;
    }

    @Override
    public void setExecutionNumber(int executionNumber) {
        this.executionNumber = executionNumber;
    }

    /** The graph cell of a group has the group prefix before the unique id. */
    @Override
    public String getCellId() {
        return WorkflowIdTool.toUniqueGroupId(getUniqueId());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(final String newName) {
        final String oldName = name;
        // An equal name, both null included, leaves the workflow untouched: it is not marked
        // dirty, and no edit is posted and no event fired.
        if (Objects.equals(oldName, newName)) {
            return;
        }
        name = newName;
        if (workflow != null) {
            workflow.setDirty(true);
            workflow.postEdit(new AbstractUndoableEdit() {
                private static final long serialVersionUID = 1L;

                @Override
                public void undo() {
                    super.undo();
                    name = oldName;
                    // The event carries the name being replaced: the new name on undo, and the old
                    // name on redo and on the first change.
                    workflow.fireEvent(new NameChangedEvent(DefaultEditableWorkflowGroup.this, newName));
                }

                @Override
                public void redo() {
                    super.redo();
                    name = newName;
                    workflow.fireEvent(new NameChangedEvent(DefaultEditableWorkflowGroup.this, oldName));
                }

                @Override
                public String getPresentationName() {
                    return "Rename group";
                }
            });
            workflow.fireEvent(new NameChangedEvent(this, oldName));
        }
    }

    @Override
    public List<EditableWorkflowElement> getElements() {
        // Returns a snapshot, so later removals do not show in a list handed out before.
        return Collections.unmodifiableList(new ArrayList<>(elements));
    }

    /** Takes the element out of the group (undoable once the group is in a workflow). */
    @Override
    public void removeElement(final EditableWorkflowElement element) {
        final int index = elements.indexOf(element);
        // Elements not in the group are ignored and post no edit.
        if (index < 0) {
            return;
        }
        elements.remove(index);
        setGroupOf(element, null);
        if (workflow != null) {
            workflow.setDirty(true);
            workflow.postEdit(new AbstractUndoableEdit() {
                private static final long serialVersionUID = 1L;

                @Override
                public void undo() {
                    super.undo();
                    // The index is clamped to the current size in case the list shrank: if the
                    // element was removed at index 4 and 2 elements are left, it goes back at
                    // index 2.
                    elements.add(Math.min(index, elements.size()), element);
                    setGroupOf(element, DefaultEditableWorkflowGroup.this);
                }

                @Override
                public void redo() {
                    super.redo();
                    // Redo removes the first element equal to it, which may sit at a different
                    // index than before.
                    elements.remove(element);
                    setGroupOf(element, null);
                }

                @Override
                public String getPresentationName() {
                    return "Remove from group";
                }
            });
        }
    }

    @Override
    public boolean isEmpty() {
        return elements.isEmpty();
    }

    @Override
    public DoubleDouble getLocation() {
        return location;
    }

    @Override
    public void setLocation(DoubleDouble location) {
        this.location = location;
    }

    @Override
    public void startUndoBlock(String blockName) {
        if (workflow != null) {
            workflow.startUndoBlock(blockName);
        }
    }

    @Override
    public void endUndoBlock() {
        if (workflow != null) {
            workflow.endUndoBlock();
        }
    }

    EditableWorkflow getWorkflow() {
        return workflow;
    }

    /**
     * Package-private: attaching a workflow makes later renames and removals undoable; null
     * detaches the group.
     */
    void setWorkflow(EditableWorkflow workflow) {
        this.workflow = workflow;
    }

    @Override
    public String toString() {
        return name;
    }
}
