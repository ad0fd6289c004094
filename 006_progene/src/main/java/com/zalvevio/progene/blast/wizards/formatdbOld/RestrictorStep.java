/*
 * Object selection step of the advanced wizard, limited by the restrictor passed in, which always
 * continues to the confirm step. When the step is left, the chosen objects are flattened into a
 * sequence array and pushed into the wizard, which hands it out as its selected objects.
 */
package com.zalvevio.progene.blast.wizards.formatdbOld;

import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectStep;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.util.ArrayList;
import java.util.List;

class RestrictorStep
        extends MultiSelectStep {
    private final FormatDbAdvancedWizard wizard;

    RestrictorStep(FormatDbAdvancedWizard wizard, WorkbenchManager manager, MultiSelectRestrictor restrictor, String description) {
        super(manager, restrictor, description);
        this.wizard = wizard;
    }


    public ClcWizardStepModel next() {
        return this.wizard.getConfirmStep();
    }


    @Override
    protected void stepExited() {
        super.stepExited();

        ClcObject[] selectedObjects = getSelectedObjects();

        // Sequence lists are expanded into their contained sequences
        List sequences = new ArrayList(selectedObjects.length);
        // Example: a selection of sequence A and a list holding B and C yields A, B, C in that
        // order; an empty selection yields an empty array.
        for (int i = 0; i < selectedObjects.length; i++) {
            boolean isList = selectedObjects[i] instanceof SequenceList;
            if (isList) {
                sequences.addAll(
                        ((SequenceList) selectedObjects[i]).getContainedObjects());
            } else {
                sequences.add(selectedObjects[i]);
            }
        }
        // toArray into a Sequence array throws ArrayStoreException if any collected element is not
        // a Sequence, so the restrictor must admit only sequences and sequence lists.
        this.wizard.setSelectedSequences((Sequence[]) sequences.toArray(new Sequence[0]));
    }
}
