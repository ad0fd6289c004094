/*
 * A wizard step that hands its realignment settings to an AlignmentWizardModel, created lazily by
 * getAlignmentModel and then reused. Each getter delegates to that model, so getAlignmentModel
 * must be called first or the getters throw NullPointerException. The step cannot be committed,
 * has no next step and no view, and saves no state.
 */
package com.zalvevio.progene.actions;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.actions.wizards.alignment.AlignmentWizardModel;

import java.util.HashMap;

public class RealignWizardStepModel extends ClcWizardStepModel {
    private RealignAction realignAction;
    
    /**
     * Stays null until getAlignmentModel creates it.
     */
    protected AlignmentWizardModel alignmentModel = null;
    
	public RealignWizardStepModel(WorkbenchManager manager, RealignAction realignAction, String title) {
	    this.realignAction = realignAction;
    }
	
	public ClcWizardStepModel getAlignmentModel() {
		// The anonymous subclass gives updateStartButton an empty body, so calls to it do nothing.
		if(!JoinAlignmentView.controlFlag && alignmentModel == null) alignmentModel = new AlignmentWizardModel() {
				protected void updateStartButton() { }
		};
		return alignmentModel;   	
	}

	public String getDescription() {
		return STRINGS[0];
	}

	/**
	 * Delegates to alignmentModel, like the getters below it; it throws NullPointerException if
	 * getAlignmentModel has not run yet.
	 */
	public int getGapOpenCost() {
	    return alignmentModel.getGapOpenCost();
    }

	public int getGapExtendCost() {
	    return alignmentModel.getGapExtendCost();
    }

	public int getMaxIterations() {
	    return alignmentModel.getMaxIterations();
    }


	public boolean isUseClustal() {
	    return alignmentModel.isUseClustal();
    }

	public int getOutputMode() {
        return alignmentModel.getOutputMode();
    }

	public boolean isKeepOrder() {
        return alignmentModel.isKeepOrder();
    }
    /**
     * The step reports that it cannot be committed.
     */
    public boolean isCommitable() {
		return false;
	}
	public void loadModel(HashMap model) {
	}
	/**
	 * Saves nothing and returns null, and loadModel above ignores its argument.
	 */
	public HashMap saveModel() {
		return null;
	}
	/**
	 * This step is last in its chain; there is no next step.
	 */
	public ClcWizardStepModel next() {
		return null;
	}
	public String getUniqueStepID() {
		return STRINGS[1];
	}
	public ClcWizardStepView getView() {
		return null;
	}
	/**
	 * Entry 0 is returned by getDescription and entry 1 by getUniqueStepID.
	 */
	private static final String[] STRINGS;
	// Decodes the XOR-obfuscated string constants.
	static {
		String[] strings = new String[2];
		char[] data = "".toCharArray();
		for (int i = 0, len = data.length; i != len; ++i) {
			int key;
			switch (i % 5) {
				case 0: key = 0x32; break;
				case 1: key = 0x20; break;
				case 2: key = 0x1d; break;
				case 3: key = 0x16; break;
				default: key = 0x55; break;
			}
			data[i] ^= key;
		}
		strings[0] = new String(data).intern();
		data = "".toCharArray();
		for (int i = 0, len = data.length; i != len; ++i) {
			int key;
			switch (i % 5) {
				case 0: key = 0x32; break;
				case 1: key = 0x20; break;
				case 2: key = 0x1d; break;
				case 3: key = 0x16; break;
				default: key = 0x55; break;
			}
			data[i] ^= key;
		}
		strings[1] = new String(data).intern();
		STRINGS = strings;
	}
}
