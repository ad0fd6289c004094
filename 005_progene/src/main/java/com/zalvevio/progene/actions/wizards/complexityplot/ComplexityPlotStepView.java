/*
 * Builds a one-field wizard panel for the window size of a complexity plot and keeps it in step
 * with the ComplexityPlotAlgorithm held by the step model. The constructor fills the field from
 * the algorithm's current window size. commit validates the field and copies its value back to the
 * algorithm. The step model must be an AlgorithmWizardStepModel that wraps a
 * ComplexityPlotAlgorithm, because getAlgorithm casts to both.
 */
package com.zalvevio.progene.actions.wizards.complexityplot;

import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.gui.components.inputvalidation.ClcOddPositiveIntegerInputField;
import com.zalvevio.api.free.gui.wizard.AlgorithmWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.progene.algorithms.ComplexityPlotAlgorithm;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * GUI for complexity plot.
 * 
 */
public class ComplexityPlotStepView extends ClcWizardStepView {

	private ClcWizardStepLayout parameterPanel = null;
	private ClcOddPositiveIntegerInputField windowSize = null;

	/**
	 * Constructor.
	 */
	public ComplexityPlotStepView(final ClcWizardStepModel model) {
		super(model);

		initUI();

		// Must follow initUI, because updateUI dereferences windowSize, which only initUI creates.
		updateUI();
	}

	/**
	 * Initializes the user interface.
	 */
	private void initUI() {
		// The constructor is the only caller, so this guard means the components are built once.
		if (parameterPanel == null) {
			windowSize = new ClcOddPositiveIntegerInputField();
			windowSize.setToolTipText("Number of residues to average over in complexity calculation");
			windowSize.setColumns(3);

			final StandardLayout windowPanel = new StandardLayout();
			parameterPanel = new ClcWizardStepLayout();

			final JLabel windowLabel = new JLabel("Number of residues - must be odd:");

			windowPanel.addComps(windowLabel, windowSize);

			parameterPanel.addComponentGroup("Window size", windowPanel);
		}
	}

	public boolean commit() {
		final ComplexityPlotAlgorithm algorithm = getAlgorithm();

		if (parameterPanel != null) {
			// On a failed validation the step reports false and the algorithm keeps its previous
			// window size.
			if (!windowSize.doValidate(parameterPanel)) {
				return false;
			}
			algorithm.setWindowSize(windowSize.getValue());
		}
		return true;
	}

	public void updateUI() {
		final ComplexityPlotAlgorithm algorithm = getAlgorithm();

		windowSize.setValue(algorithm.getWindowSize());
	}

	@Override
	public JComponent getUI() {
		return parameterPanel;
	}

	/**
	 * Retrieves the algorithm.
	 * 
	 * @return The algorithm.
	 */
	private ComplexityPlotAlgorithm getAlgorithm() {
		// Throws ClassCastException if the model or its algorithm is of another type.
		return (ComplexityPlotAlgorithm) ((AlgorithmWizardStepModel) getModel()).getAlgorithm();
	}
}
