/*
 * Builds a reversed copy of each input sequence. calculate() reads the inherited input sequences
 * and gets each reverse from SequenceTools. It attaches a history entry that refers back to the
 * source and appends a label to the reverse's name. The copies go into results, which
 * getOutputObjects returns, so calculate() must run first or the caller gets null. Progress is
 * reported through the inherited progress measurer, from 0 up to 1.
 */
package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.misc.Cleanupable;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.process.ProgressMeasurable;
import com.zalvevio.api.base.tools.SequenceTools;
import com.zalvevio.api.free.algorithms.framework.AbstractSequenceInputAlgorithm;
import com.zalvevio.api.free.algorithms.framework.AlgorithmException;
import com.zalvevio.api.free.algorithms.framework.CreateObjectsAlgorithm;
import com.zalvevio.api.free.algorithms.framework.GuiAlgorithm;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;

/**
 * Reverses the order of the sequence residues.
 * 
 */
public class ReverseSequences extends AbstractSequenceInputAlgorithm implements ProgressMeasurable, Cleanupable, CreateObjectsAlgorithm, GuiAlgorithm {
	/**
	 * Null until calculate() runs, then holds one reversed sequence per input, in input order.
	 */
	Sequence[] results = null;
	private final WorkbenchManager workbench;

	// GUI stuff
	public void setToDefault() {
	}

	// For CreateObjectsAlgorithm
	public ClcObject[] getOutputObjects() {
		return results;
	}

	public int getOutputObjectsCount() {
		// Counts the inputs rather than the results, so it gives the right number before
		// calculate() has run.
		return getAllSequences().size();
	}

	public Class<?>[] getOutputTypes() {
		return new Class[] { Sequence.class };
	}

	public ClcWizardStepModel getFirstWizardStepModel(
			WorkbenchManager workbenchManager, ClcWizardStepModel next) {
		return next;
	}

	/**
	 * Creates a new ReverseSequences object
	 */
	public ReverseSequences(WorkbenchManager workbench) {
		this.workbench = workbench;
	}

	// Do the calculation
	public void calculate() throws PersistenceException, AlgorithmException,
			InterruptedException {
		Sequence[] sequences = getAllSequences().toArray(new Sequence[0]);
		results = new Sequence[sequences.length];
		progressMeasurer.setProgress(0);
		// Progress after item i is i/length, so with 4 sequences it reads 0, 0.25, 0.5, 0.75, and
		// it reaches 1 only after the loop.
		for (int i = 0; i < sequences.length; i++) {
			results[i] = SequenceTools.getReverse(sequences[i]);
			// The entry uses labels[1] and the workbench given to the constructor, and it is added
			// to the new sequence, not the source.
			HistoryEntry he = new HistoryEntry(labels[1], workbench);

			try {
				he.addReferredObject(sequences[i]);
				results[i].addHistory(he);
				results[i].setName(results[i].getName() + labels[0]);
				// feedback
				progressMeasurer.setProgress((double) i / sequences.length);
			} catch (PersistenceException e) {
				throw e;
			}
		}
		// finished!
		progressMeasurer.setProgress(1);
	}

	private static final String[] labels = {
			"".intern(), "".intern() };
}
