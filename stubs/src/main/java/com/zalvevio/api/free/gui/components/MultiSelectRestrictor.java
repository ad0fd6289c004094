// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import com.zalvevio.api.free.datatypes.ClcObject;

/** Decides which objects may be selected together (input selection of a tool). The base accepts any non-empty selection. */
public class MultiSelectRestrictor extends TypeRestrictor {
    private String description = "";

    public MultiSelectRestrictor() {
    }

    public MultiSelectRestrictor(String description) {
        this.description = description;
    }

    /** Whether candidateObject may join currentSelectedObjects (which may be null). */
    public boolean canAddObject(ClcObject[] currentSelectedObjects, ClcObject candidateObject) {
        return candidateObject != null;
    }

    /** Whether the whole selection is acceptable. */
    public boolean verifySelection(ClcObject[] selectedObjects) {
        return selectedObjects != null && selectedObjects.length > 0;
    }

    /** Older form of verifySelection, kept for callers that pass plain objects. */
    public boolean verifySelection(Object[] selectedObjects) {
        if (selectedObjects == null) {
            return false;
        }
        ClcObject[] objects = new ClcObject[selectedObjects.length];
        for (int i = 0; i < objects.length; i++) {
            if (!(selectedObjects[i] instanceof ClcObject)) {
                return false;
            }
            objects[i] = (ClcObject) selectedObjects[i];
        }
        return verifySelection(objects);
    }

    @Override
    public String getRestrictionDescription() {
        return description;
    }
}
