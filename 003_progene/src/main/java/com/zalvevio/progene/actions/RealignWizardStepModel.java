package com.zalvevio.progene.actions;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.actions.wizards.alignment.AlignmentWizardStep;

import java.util.HashMap;

/**
 * Wizard step model for realignment.
 * It exposes the alignment parameters configured in a standard alignment wizard step.
 */
public class RealignWizardStepModel extends ClcWizardStepModel {

	// The step model whose fields are displayed by the step view; created lazily.
	protected AlignmentWizardStep stepModel = null;

	private RealignAction realignAction;

	/**
	 * Construct a new RealignWizardStepModel
	 *
	 * @param workbenchManager not used
	 * @param realignAction the realign action this step belongs to
	 * @param message not used
	 */
	public RealignWizardStepModel(WorkbenchManager workbenchManager,
			RealignAction realignAction, String message) {
		super();
		this.realignAction = realignAction;
	}

	/**
	 * This is the method that returns the step model which the step view uses to display it's fields.
	 * We're using the standard AlignmentWizardStep step view here.
	 */
	public ClcWizardStepModel getStepModel() {
		if (stepModel == null) {
			stepModel = new AlignmentWizardStep() {

				@Override
				public boolean showTipsLink() {
					return false;
				}
			};
		}
		return stepModel;
	}
	public String getDescription() {
		return messages[0];
	}


	/**
	 * Does nothing; this step loads no options.
	 *
	 * @param options The shared options map.
	 */
	public void loadModel(HashMap options) {
	}


	/**
	 * This step saves no parameters.
	 */
	public HashMap saveModel() {
		return null;
	}

	/**
	 * Whether the finish button is enabled in the wizard.
	 * If it is the wizard is finishable.
	 */
	@Override
	public boolean isCommitable() {
		return false;
	}

	/**
	 * This step has no following step.
	 */
	@Override
	public ClcWizardStepModel next() {
		return null;
	}

	/**
	 * This step has no view of its own.
	 */
	@Override
	public ClcWizardStepView getView() {
		return null;
	}

	/**
	 * This ID identifies the step model uniquely.
	 * It SHOULD be a unique String for this step.
	 */
	@Override
	public String getUniqueStepID() {
		return messages[1];
	}
	public int getGapOpenCost() {
		return stepModel.getGapOpenCost();
	}
	public int getGapExtendCost() {
		return stepModel.getGapExtendCost();
	}
	public int getEndGapPenalty() {
		return stepModel.getEndGapPenalty();
	}
	public boolean isSecondaryEnabled() {
		return stepModel.showTipsLink();
	}
	public int getIterations() {
		return stepModel.getIterations();
	}
	public boolean isRefineEnabled() {
		return stepModel.isRefineEnabled();
	}

	// Strings are stored XOR-encoded with a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 68;
				break;
			case 1:
				key = 109;
				break;
			case 2:
				key = 37;
				break;
			case 3:
				key = 5;
				break;
			default:
				key = 50;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private static final String[] messages = 
		new String[]{
					decode(""),
					decode("")
	};

}
