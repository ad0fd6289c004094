/*
 * Multi-step wizard model whose steps are linked through their next() methods: selection leads to
 * either options or object restriction, both lead to confirm, then summary, then final. Each step
 * is built on first access through its getter and cached in a field, so every later call returns
 * the same instance. The restrictor step writes the flattened sequence selection back through
 * setSelectedSequences when it is left, and that array is what the wizard reports as its selected
 * objects.
 */
package com.zalvevio.progene.blast.wizards.formatdbOld;

import com.zalvevio.api.free.datatypes.ClcObject;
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

public class FormatDbAdvancedWizard
        extends SelectObjectsWizardModel {
    private ClcWizardStepModel selectionStep;

    private ClcWizardStepModel optionStep;

    private ClcWizardStepModel restrictorStep;

    private ClcWizardStepModel confirmStep;

    private ClcWizardStepModel summaryStep;

    private ClcWizardStepModel finalStep;

    /**
     * Set only by the restrictor step when it is exited; until then it is null, and
     * getSelectedObjects returns null.
     */
    private Sequence[] selectedSequences;

    /**
     * Two strings built in the static block: index 0 is the wizard description and index 1 the
     * restrictor's description.
     */
    private static final String[] STRINGS;

    // Decodes the XOR-encoded string constants
    static {
        String[] arrayOfString = new String[2];

        char[] arrayOfChar = "".toCharArray();
        for (int j = 0; j < arrayOfChar.length; j++) {
            int i1 = j % 5;
            arrayOfChar[j] = ((char) (arrayOfChar[j] ^ (i1 == 0 ? 1 :
                    (i1 == 1) ? 67 :
                    (i1 == 2) ? 16 :
                    (i1 == 3) ? 99 :
                    12)));
        }
        arrayOfString[0] = new String(arrayOfChar).intern();

        arrayOfChar = "".toCharArray();
        for (int j = 0; j < arrayOfChar.length; j++) {
            int i2 = j % 5;
            arrayOfChar[j] = ((char) (arrayOfChar[j] ^ (i2 == 0 ? 1 :
                    (i2 == 1) ? 67 :
                    (i2 == 2) ? 16 :
                    (i2 == 3) ? 99 :
                    12)));
        }
        arrayOfString[1] = new String(arrayOfChar).intern();
        STRINGS = arrayOfString;
    }

    public FormatDbAdvancedWizard(WorkbenchManager manager, String helpPropertyId) {
        super(manager, helpPropertyId);
    }


    public boolean isFinishable(ClcStack history) {

        // Only one of the option and restrictor steps needs to be commitable, matching the two
        // routes out of the selection step; every other step must be commitable. Because the
        // getters are lazy, calling this creates every step and also refreshes the final step's
        // value.
        return (getSelectionStep().isCommitable()) && ((
                getOptionStep().isCommitable()) || (
                getRestrictorStep().isCommitable())) && (getConfirmStep().isCommitable()) &&

                (getSummaryStep().isCommitable()) && (getFinalStep().isCommitable());
    }


    protected ClcWizardStepModel getFirstStep() {
        return getSelectionStep();
    }


    public String getDescription() {
        return STRINGS[0];
    }


    public MultiSelectRestrictor getRestrictor() {
        // Admits only Sequence and SequenceList objects, which the restrictor step relies on when
        // it flattens lists; a new restrictor is built on each call.
        return new MultiSelectClassRestrictor(new Class[]{Sequence.class, SequenceList.class}, STRINGS[1], TypeRestrictor.TEMP_RESTRICTORICON, 2);
    }


    public ClcWizardStepModel getSelectionStep() {
        if (this.selectionStep == null) {
            this.selectionStep = new SelectionStep(this);
        }
        return this.selectionStep;
    }


    public ClcWizardStepModel getOptionStep() {
        if (this.optionStep == null) {
            this.optionStep = new OptionStep(this);
        }
        return this.optionStep;
    }


    protected ClcWizardStepModel getRestrictorStep() {
        if (this.restrictorStep == null) {
            MultiSelectRestrictor restrictor = getRestrictor();
            // The restrictor is created once, and its own restriction description becomes the
            // step's description.
            this.restrictorStep = new RestrictorStep(this, getManager(), restrictor, restrictor.getRestrictionDescription());
        }

        return this.restrictorStep;
    }


    public ClcWizardStepModel getConfirmStep() {
        if (this.confirmStep == null) {
            this.confirmStep = new ConfirmStep(this);
        }
        return this.confirmStep;
    }


    public ClcWizardStepModel getSummaryStep() {
        if (this.summaryStep == null) {
            this.summaryStep = new SummaryStep(this);
        }
        return this.summaryStep;
    }


    /**
     * Each call copies the summary step's current value into the final step, creating the summary
     * step first if needed, so the final step reflects the summary as of the latest access.
     */
    public ClcWizardStepModel getFinalStep() {
        if (this.finalStep == null) {
            this.finalStep = new FinalStep(this);
        }

        ((StepModel) this.finalStep).setValue(((SummaryStepBase)

                getSummaryStep()).getValue());

        return this.finalStep;
    }


    @Override
    public void cleanup() {
        super.cleanup();
        // Only the final step gets its own cleanup here; if it was never created, the method stops
        // after the base cleanup.
        if (this.finalStep == null) {
            return;
        }
        this.finalStep.cleanup();
    }


    @Override
    public ClcObject[] getSelectedObjects() {
        return this.selectedSequences;
    }


    @Override
    public ClcObject[] getSelectedObjectsRecursive() {
        // Lists were already expanded into their sequences when the selection was stored, so the
        // flat array is returned as it is.
        return getSelectedObjects();
    }


    /**
     * The first parameter step is the confirm step, not the option step.
     */
    public ClcWizardStepModel getFirstParameterStep() {
        return getConfirmStep();
    }


    /**
     * Package-private so that steps in this package, such as the restrictor step on exit, set the
     * selection; the array is stored as given.
     */
    void setSelectedSequences(Sequence[] sequences) {
        this.selectedSequences = sequences;
    }
}
