/*
 * Two-step wizard model: an anonymous parameter step created on first request leads to a model
 * step that is created once and cached. Each move from the first step copies its value into the
 * model step, which is always commitable and has no further step. getFirstStep must run before
 * getParameterStep or isFinishable, because both read the first step field directly.
 */
package com.zalvevio.progene.blast.wizards.formatdbOld;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.datatypes.framework.history.ClcStack;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.components.TypeRestrictor;
import com.zalvevio.api.free.gui.wizard.SelectObjectsWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.framework.StepModel;

public class FormatDbWizard
        extends SelectObjectsWizardModel {
    private ParameterStep firstStep = null;

    private ClcWizardStepModel modelStep;
    /**
     * Two strings built in the static block: index 1 is the wizard description and index 0 the
     * restrictor's description, the reverse of the advanced wizard.
     */
    private static final String[] STRINGS;

    // Decodes the XOR-encoded string constants
    static {
        String[] arrayOfString = new String[2];

        char[] arrayOfChar = "".toCharArray();
        for (int j = 0; j < arrayOfChar.length; j++) {
            int i1 = j % 5;
            arrayOfChar[j] = ((char) (arrayOfChar[j] ^ (i1 == 0 ? 33 :
                    (i1 == 1) ? 91 :
                    (i1 == 2) ? 27 :
                    (i1 == 3) ? 24 : 107)));
        }
        arrayOfString[0] = new String(arrayOfChar).intern();

        arrayOfChar = "".toCharArray();
        for (int j = 0; j < arrayOfChar.length; j++) {
            int i2 = j % 5;
            arrayOfChar[j] = ((char) (arrayOfChar[j] ^ (i2 == 0 ? 33 :
                    (i2 == 1) ? 91 :
                    (i2 == 2) ? 27 :
                    (i2 == 3) ? 24 : 107)));
        }
        arrayOfString[1] = new String(arrayOfChar).intern();
        STRINGS = arrayOfString;
    }

    public FormatDbWizard(WorkbenchManager manager, String helpPropertyId) {
        super(manager, helpPropertyId);
    }


    public boolean isFinishable(ClcStack history) {
        // Finishing requires the first step to be commitable and isNextable() to be false.
        return (this.firstStep.isCommitable()) && (!isNextable());
    }


    public ClcWizardStepModel getFirstStep() {
        if (this.firstStep == null) {
            // An anonymous subclass lets next() reach this wizard's getParameterStep.
            this.firstStep = new ParameterStep() {
                @Override
                public ClcWizardStepModel next() {
                    return FormatDbWizard.this.getParameterStep();
                }
            };
        }
        return this.firstStep;
    }


    public String getDescription() {
        return STRINGS[1];
    }


    public MultiSelectRestrictor getRestrictor() {
        // Admits only Sequence and SequenceList objects; a new restrictor is built on each call.
        return new MultiSelectClassRestrictor(new Class[]{Sequence.class, SequenceList.class}, STRINGS[0], TypeRestrictor.TEMP_RESTRICTORICON, 2);
    }


    /**
     * Each call copies the first step's current value into the model step, so the model step sees
     * any changes made on the first step since the last visit.
     */
    public ClcWizardStepModel getParameterStep() {
        if (this.modelStep == null) {
            this.modelStep = new ModelStep(this);
        }
        ((StepModel) this.modelStep).setValue(this.firstStep.getValue());

        return this.modelStep;
    }


    @Override
    public void cleanup() {
        super.cleanup();
        // The model step exists only after getParameterStep has run, and it is the only step that
        // gets its own cleanup here.
        if (this.modelStep == null) {
            return;
        }
        this.modelStep.cleanup();
    }
}
