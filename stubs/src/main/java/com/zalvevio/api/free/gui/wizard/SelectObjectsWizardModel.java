// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.wizard;

import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.util.ArrayList;
import java.util.List;

/** A wizard that works on selected input objects. */
public abstract class SelectObjectsWizardModel extends ClcWizardModel {
    private ClcObject[] selectedObjects = new ClcObject[0];

    protected SelectObjectsWizardModel(WorkbenchManager manager) {
        super(manager);
    }

    protected SelectObjectsWizardModel(WorkbenchManager manager, String helpPropertyId) {
        super(manager, helpPropertyId);
    }

    /** The input objects (as set by the selection step). */
    public ClcObject[] getSelectedObjects() {
        return selectedObjects.clone();
    }

    public void setSelectedObjects(ClcObject[] objects) {
        selectedObjects = objects == null ? new ClcObject[0] : objects.clone();
    }

    /**
     * The sequences of the selection, with sequence lists and alignments opened up one level. Declared generically
     * so that a wizard may override it with the plain type of its own selection; the array made here holds sequences.
     */
    @SuppressWarnings("unchecked")
    public <T extends ClcObject> T[] getSelectedObjectsRecursive() {
        List<Sequence> out = new ArrayList<>();
        ClcObject[] selected = getSelectedObjects();
        if (selected != null) {
            for (ClcObject o : selected) {
                if (o instanceof Sequence) {
                    out.add((Sequence) o);
                } else if (o != null) {
                    for (ClcObject c : o.getContainedObjects()) {
                        if (c instanceof Sequence) {
                            out.add((Sequence) c);
                        }
                    }
                }
            }
        }
        return (T[]) out.toArray(new Sequence[0]);
    }
}
