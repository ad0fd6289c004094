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

    RestrictorStep(FormatDbAdvancedWizard paramFormatDbAdvancedWizard, WorkbenchManager paramWorkbenchManager, MultiSelectRestrictor paramMultiSelectRestrictor, String paramString) {
        super(paramWorkbenchManager, paramMultiSelectRestrictor, paramString);
        this.wizard = paramFormatDbAdvancedWizard;
    }


    public ClcWizardStepModel next() {
        return this.wizard.getConfirmStep();
    }


    @Override
    protected void stepExited() {
        super.stepExited();

        ClcObject[] arrayOfClcObject = getSelectedObjects();

        // Sequence lists are expanded into their contained sequences
        List localList = new ArrayList(arrayOfClcObject.length);
        for (int i = 0; i < arrayOfClcObject.length; i++) {
            boolean isList = arrayOfClcObject[i] instanceof SequenceList;
            if (isList) {
                localList.addAll(
                        ((SequenceList) arrayOfClcObject[i]).getContainedObjects());
            } else {
                localList.add(arrayOfClcObject[i]);
            }
        }
        this.wizard.setSelectedSequences((Sequence[]) localList.toArray(new Sequence[0]));
    }
}
