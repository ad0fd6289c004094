// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import com.zalvevio.api.base.algorithm.selection.SelectionAddConstraint;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.icon.ClcIcon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Accepts objects of the given classes (and subclasses), subject to the added constraints. */
public class MultiSelectClassRestrictor extends MultiSelectRestrictor {
    private final Class<?>[] classes;
    private final List<SelectionAddConstraint> constraints = new ArrayList<>();
    private final ClcIcon icon;
    private List<String> lastRefusals = new ArrayList<>();

    public MultiSelectClassRestrictor(Class<?>[] classes, String description) {
        this(classes, description, TEMP_RESTRICTORICON, 0);
    }

    /** Accepts the key types; the sub type names given for each type are not told apart here. */
    public MultiSelectClassRestrictor(java.util.Map<Class<?>, java.util.Set<String>> typesAndSubTypes, String description) {
        this(typesAndSubTypes.keySet().toArray(new Class<?>[0]), description);
    }

    public MultiSelectClassRestrictor(Class<?>[] classes, String description, ClcIcon icon) {
        this(classes, description, icon, 0);
    }

    /** The older form with an icon; the last argument (a display mode) has no effect here. */
    public MultiSelectClassRestrictor(Class<?>[] classes, String description, ClcIcon icon, int mode) {
        super(description);
        this.classes = classes == null ? new Class<?>[0] : classes.clone();
        this.icon = icon;
    }

    /** Adds a constraint every added object must pass; returns this restrictor. */
    public MultiSelectClassRestrictor allowAddWhen(SelectionAddConstraint constraint) {
        constraints.add(constraint);
        return this;
    }

    public boolean isAcceptedType(Class<?> type) {
        if (type == null) {
            return false;
        }
        for (Class<?> c : classes) {
            if (c.isAssignableFrom(type)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canAddObject(ClcObject[] currentSelectedObjects, ClcObject candidateObject) {
        if (candidateObject == null || !isAcceptedType(candidateObject.getClass())) {
            return false;
        }
        List<String> refusals = new ArrayList<>();
        for (SelectionAddConstraint constraint : constraints) {
            constraint.check(null, currentSelectedObjects == null ? new ClcObject[0] : currentSelectedObjects,
                    candidateObject, refusals::add);
        }
        lastRefusals = refusals;
        return refusals.isEmpty();
    }

    /** Why the last canAddObject call refused its candidate (empty if it did not). */
    public List<String> getLastRefusals() {
        return new ArrayList<>(lastRefusals);
    }

    @Override
    public boolean verifySelection(ClcObject[] selectedObjects) {
        if (!super.verifySelection(selectedObjects)) {
            return false;
        }
        return Arrays.stream(selectedObjects).allMatch(o -> o != null && isAcceptedType(o.getClass()));
    }

    /** Folders are always shown; data elements when their type is accepted. */
    @Override
    public boolean persistenceStructureSelected(PersistenceStructure persistenceStructure) {
        if (persistenceStructure instanceof PersistenceContainer) {
            return true;
        }
        return isAcceptedType(persistenceStructure.getType());
    }

    /** Older form: the structure given the current selection. */
    public boolean persistenceStructureSelected(ClcObject[] currentSelectedObjects, PersistenceStructure structure) {
        return persistenceStructureSelected(structure);
    }

    @Override
    public ClcIcon getIcon() {
        return icon;
    }
}
