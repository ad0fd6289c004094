/*
 * Adds a thread-count spinner to the shared BLAST parameter panel for local runs and stores its
 * value in the program's local parameters.
 */
package com.zalvevio.progene.blast3.wizard;

import com.zalvevio.api.base.algorithm.blast.parameters.interfaces.LocalBlastParameters;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public abstract class LocalParametersView extends ParametersView {

	private JSpinner processorCountSpinner;

	private JLabel processorCountLabel;

	public boolean commit() {
		// The parent commit runs first, and the thread count is written whatever it returns; that
		// result is passed back unchanged.
		boolean commit = super.commit();
		LocalBlastParameters localBlastParameters = (LocalBlastParameters) getBlastParameters(getBlastProgram());
		Integer numThreads = (Integer) processorCountSpinner.getValue();
		localBlastParameters.setNumberOfThreads(numThreads);
		return commit;
	}

	public void updateUI() {
		LocalBlastParameters localBlastParameters = (LocalBlastParameters) getBlastParameters(getBlastProgram());
		int numberOfThreads = localBlastParameters.getNumberOfThreads();
		processorCountSpinner.setValue(numberOfThreads);
		super.updateUI();
	}

	protected void createComponents() {
		processorCountLabel = new JLabel("Number of threads:");
		processorCountLabel.setToolTipText("Sets the number of processors to use on the local computer");
		// The thread count ranges from 1 to 50 in steps of 1, starting at 1 until updateUI loads
		// the stored value.
		processorCountSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 50, 1));
		processorCountSpinner.setToolTipText("Sets the number of processors to use on the local computer");
		super.createComponents();
	}

	protected void rebuildParameterPanel() {
		// The spinner row is added before the parent adds its own rows.
		parameterPanel.addComps(processorCountLabel, processorCountSpinner);
		super.rebuildParameterPanel();
	}
}
