/*
 * Models an object-selection wizard that accepts sequences and sequence lists, keeps one lazily
 * built ParameterStep, and reads most of its state back from that step. The restrictor it returns
 * accepts a persistence structure only when the base check passes and the structure and the first
 * selected object are both nucleotide types or both not. It accepts a selection that is non-empty
 * or, when the selection is a single list, a non-empty list. Updates on the parameter step are
 * turned into finishable events. Several getters read firstParameterStep directly, so
 * getFirstParameterStep must be called before them.
 */
package com.zalvevio.progene.actions;

import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.NucleotideSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.NucleotideSequenceList;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.components.TypeRestrictor;
import com.zalvevio.api.free.gui.wizard.SelectObjectsWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardListenerAdapter;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class SelectObjectsStep extends SelectObjectsWizardModel {

    /**
     * Index 0 serves as both the selection description and the restrictor text; index 1 is the
     * wizard description.
     */
    private static final String strings[];

    /**
     * Message of the IllegalArgumentException thrown by isNucleotideClass.
     */
    private static final String typeErrorMessage;

    public SelectObjectsStep(WorkbenchManager manager, String title) {
        super(manager, title);
    }

    private ParameterStep firstParameterStep = null;
@Override
    public ClcWizardStepModel getFirstParameterStep() {

        if (firstParameterStep == null) {

            this.firstParameterStep = new ParameterStep();
            // Each update on the step fires a finishable event using the step's isCommitable
            // value, so the wizard's finish state follows the parameters.
            firstParameterStep.addListener(new ClcWizardListenerAdapter() {
@Override
                public void update() {
                    fireFinishable(firstParameterStep.isCommitable());
                }
            });
        }
        return firstParameterStep;
    }

@Override
    public String getDescription() {
        return strings[1];
    }

@Override
    protected String getObjectSelectionDescription() {
        return strings[0];
    }

@Override
    public MultiSelectRestrictor getRestrictor() {

        // A new restrictor is built on each call, limited to the Sequence and SequenceList
        // classes.
        return new MultiSelectClassRestrictor(new Class[]{
            Sequence.class,
            SequenceList.class
        }, strings[0], TypeRestrictor.TEMP_RESTRICTORICON) {
@Override
            public boolean persistenceStructureSelected(ClcObject[] o, PersistenceStructure s) {
				// The base class check runs first, and a false result rejects the structure before
				// any type comparison.
				boolean superSelect = super.persistenceStructureSelected(o, s);
				if(!superSelect) return false;
                // With no objects, only the base check decides. Otherwise the first object stands
                // for the whole selection: a nucleotide structure with a protein sequence gives
                // true != false and is rejected.
                if (o.length > 0) {
                    boolean structureNucleotide = isNucleotideClass(s.getType());
					if(structureNucleotide != isNucleotideClass(o[0].getClass())) return false;
                }
                return true;
            }

            protected boolean isNucleotideClass(Class type) {
                boolean isNucleotide = false;
                // Single sequences are tested against NucleotideSequence and lists against
                // NucleotideSequenceList; any class in neither family throws, so callers may pass
                // only these two families.
                if (Sequence.class.isAssignableFrom(type)) {
                    isNucleotide = NucleotideSequence.class.isAssignableFrom(type);
                } else if (SequenceList.class.isAssignableFrom(type)) {
                    isNucleotide = NucleotideSequenceList.class.isAssignableFrom(type);
                } else {
					throw new IllegalArgumentException(typeErrorMessage);
				}
				return isNucleotide;
            }

            public boolean verifySelection(Object[] array) {
                // A lone SequenceList must be non-empty, and any other non-null, non-empty array
                // passes. For example, one empty list fails, while two empty lists pass because
                // only the array length is checked.
                return (array != null) && (array.length == 1) && (array[0] instanceof SequenceList)
                        ? ((SequenceList) array[0]).size() > 0 : (array != null) && (array.length > 0);
            }

        };
    }

    public boolean isProteinSelected() {
        // Requires at least one selected object, because it reads index 0 of the recursive
        // selection; only that first object decides the result.
        return getSelectedObjectsRecursive()[0] instanceof ProteinSequence;
    }

    public String getSelectionTitle() {
        return firstParameterStep.getSelectionTitle();
    }

    public int getProgressValue() {
		// Stages 0 to 5 map to 50 through 100 in steps of 10, so stage 3 gives 80; any other stage
		// falls through to 0.
		switch(firstParameterStep.getProgressStage()) {
			case 0: return 50;
			case 1: return 60;
			case 2: return 70;
			case 3: return 80;
			case 4: return 90;
			case 5: return 100;
		}
		return 0;
    }

    public boolean canSkipStep() {
        // Skipping is refused only when the step requires a selection and none is made.
        if (firstParameterStep.selectionRequired && (firstParameterStep.getSelectedCount() == 0)) {
            return false;
        }
        return true;
    }

public boolean isOneSelected() {
        // True for exactly one selected object; zero or several give false.
        return firstParameterStep.getSelectedCount() == 1;
    }

    public boolean canProceed() {
        return firstParameterStep.canProceed();
    }

	public boolean canGoBack() {
		return firstParameterStep.canGoBack();
	}
	
	public boolean isLoaded() {
		return firstParameterStep.isLoaded();
	}
	
	@Override
	public void previousStep() {
		((ParameterStep) getFirstParameterStep()).setGoingBack(true);
		super.previousStep();
		((ParameterStep) getFirstParameterStep()).setGoingBack(false);
	}

    // decode the XOR-encoded string literals
    static {
		// Filled with two entries and then published to strings; typeErrorMessage is built
		// afterwards with a different key cycle.
		String strings0[] = new String[2];
        char[] cArray = ("").toCharArray();
        // Each character is XORed with one of five keys picked by index % 5, so index 6 falls in
        // case 1 and uses 98.
        for (int n2 = 0; n2 < cArray.length; n2++) {
            char c = cArray[n2];
            int n;
            switch (n2 % 5) {
                case 0: {
                    n = 15;
                    break;
                }
                case 1: {
                    n = 98;
                    break;
                }
                case 2: {
                    n = 89;
                    break;
                }
                case 3: {
                    n = 43;
                    break;
                }
                default: {
                    n = 109;
                }
            }
            cArray[n2] = (char)(c ^ n);
        }
        strings0[0] = new String(cArray).intern();
        char[] cArray4 = ("").toCharArray();
        for (int n2 = 0; n2 < cArray4.length; n2++) {
            char c = cArray4[n2];
            int n;
            switch (n2 % 5) {
                case 0: {
                    n = 15;
                    break;
                }
                case 1: {
                    n = 98;
                    break;
                }
                case 2: {
                    n = 89;
                    break;
                }
                case 3: {
                    n = 43;
                    break;
                }
                default: {
                    n = 109;
                }
            }
            cArray4[n2] = (char)(c ^ n);
        }
        strings0[1] = new String(cArray4).intern();
        strings = strings0;
        // A third loop with its own five keys produces the type error message; index 8, for
        // example, gives 8 % 5 = 3 and uses 80.
        char[] cArray7 = ("").toCharArray();
        for (int n2 = 0; n2 < cArray7.length; n2++) {
            char c = cArray7[n2];
            int n;
            switch (n2 % 5) {
                case 0: {
                    n = 115;
                    break;
                }
                case 1: {
                    n = 82;
                    break;
                }
                case 2: {
                    n = 75;
                    break;
                }
                case 3: {
                    n = 80;
                    break;
                }
                default: {
                    n = 86;
                }
            }
            cArray7[n2] = (char)(c ^ n);
        }
        typeErrorMessage = new String(cArray7).intern();
    }
}
