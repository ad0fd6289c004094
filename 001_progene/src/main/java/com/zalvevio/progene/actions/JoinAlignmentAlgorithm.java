/*
 * Joins several alignments end to end into a single new alignment. Input arrives either through
 * setObjects, which casts each input object to Alignment, or through setAlignments, which fixes a
 * list that later setObjects calls keep. calculate finds each distinct sequence name across the
 * inputs and concatenates its pieces with a JoinSequencesWorker. It also builds one residue/gap
 * row per name that spans the summed length of all inputs, filling gaps wherever that name is
 * absent. The result comes from the alignment factory with history attached, getOutputObjects
 * returns it, and cleanup clears it.
 */
package com.zalvevio.progene.actions;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.session.FactoryManager;
import com.zalvevio.api.base.util.iterator.BooleanIterator;
import com.zalvevio.api.free.algorithms.JoinSequencesAlgorithm;
import com.zalvevio.api.free.algorithms.framework.AbstractSequenceInputAlgorithm;
import com.zalvevio.api.free.algorithms.framework.AlgorithmException;
import com.zalvevio.api.free.algorithms.framework.CreateObjectsAlgorithm;
import com.zalvevio.api.free.algorithms.framework.GuiAlgorithm;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.gui.wizard.AlgorithmWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.algorithms.JoinSequencesWorker;
import com.zalvevio.progene.editors.newsequence.actions.NewSequenceActions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JoinAlignmentAlgorithm extends AbstractSequenceInputAlgorithm implements GuiAlgorithm, CreateObjectsAlgorithm {
	/**
	 * Result built by calculate; null before calculate runs and again after cleanup.
	 */
	private Alignment alignment;

	private WorkbenchManager workbenchManager;
	/**
	 * Inputs for calculate, which needs this to be non-null, so setObjects or setAlignments must
	 * come first.
	 */
	private List<Alignment> alignments = null;
	private JoinAlignmentView view;

	/**
	 * Once setAlignments has run, setObjects keeps that list instead of rebuilding it from the
	 * input objects.
	 */
	boolean alignmentsSet = false;

	public boolean isEnabled() {
		return true;
	}
	
	public void cleanup() {
		super.cleanup();
		alignment = null;
		view = null;
	}

	public void calculate() throws PersistenceException, AlgorithmException, InterruptedException {
		boolean controlFlag = JoinAlignmentView.controlFlag;
		String alignmentsName = "";
		boolean first = true;
		for (ClcObject object : this.alignments) {
			if (!controlFlag) {
				if (first) {
					first = false;
				} else {
					alignmentsName += STRINGS[0];
				}
				alignmentsName += object.getName();
				if (!controlFlag)
					continue;
				NewSequenceActions.controlFlag = !NewSequenceActions.controlFlag;
				break;
			} else
				break;
		}

		// Array copy of the inputs so the later loops can reach alignments by index.
		Alignment[] alignments = new Alignment[this.alignments.size()];
		for (int i = 0; i < this.alignments.size(); i++) {
			alignments[i] = this.alignments.get(i);
			if (!controlFlag)
				continue;
			else
				break;
		}

		// Keys map (alignment index, sequence name) to the row in that alignment.
		// sequenceBuffersMap's keys give the distinct names in first-seen order; for example,
		// inputs A{x,y} and B{y,z} give names x, y, z and three output rows.
		Map<SequenceKey, Integer> sequenceMap = new LinkedHashMap<SequenceKey, Integer>();
		Map<String, StringBuffer> sequenceBuffersMap = new LinkedHashMap<String, StringBuffer>();
		// For a name that appears in several alignments, the latin name from the last one read
		// wins.
		Map<String, Object> latinNamesMap = new LinkedHashMap<String, Object>();
		// Column count of the result; for example, input lengths 10 and 5 give 15 columns.
		int totalAlignmentLength = 0;
		for (int i = 0; i < alignments.length; i++) {
			for (int j = 0; j < alignments[i].getSequenceCount(); j++) {
				Sequence sequence = alignments[i].getSequence(j);
				// If one alignment holds two rows with the same name, the later row index
				// overwrites the earlier one, so only the last row is joined.
				sequenceMap.put(new SequenceKey(i, sequence.getName()), new Integer(j));
				sequenceBuffersMap.put(sequence.getName(), new StringBuffer());
				latinNamesMap.put(sequence.getName(), sequence.getLatinName());
				if (!controlFlag)
					continue;
				else
					break;
			}
			totalAlignmentLength += alignments[i].getLength();
			if (!controlFlag)
				continue;
			else
				break;
		}
		JoinSequencesAlgorithm joinAlgorithm = new JoinSequencesWorker(workbenchManager);
		Sequence[] sequences = new Sequence[sequenceBuffersMap.size()];
		int sequenceIndex = 0;
		// One row per distinct name; true marks a residue and false a gap, column by column across
		// all inputs.
		boolean[][] gapMap = new boolean[sequences.length][totalAlignmentLength];
		for (Map.Entry<String, StringBuffer> mapEntry : sequenceBuffersMap.entrySet()) {
			String sequenceName = mapEntry.getKey();
			List<Sequence> sequencesToJoin = new ArrayList<Sequence>();
			// Column offset into the result row; after alignment i it equals the summed lengths of
			// alignments 0..i.
			int position = 0;
			for (int i = 0; i < alignments.length; i++) {
				Integer index = sequenceMap.get(new SequenceKey(i, sequenceName));
				if (!controlFlag) {
					if (index != null) {
						sequencesToJoin.add(alignments[i].getSequence(index.intValue()));
						// Copies this row's residue flags into the result row, starting at the
						// current offset.
						BooleanIterator is = alignments[i].getIsResidueIterator(index);
						while (is.hasNext()) {
							gapMap[sequenceIndex][position] = is.next();
							++position;
							if (!controlFlag)
								continue;
							else
								break;
						}
					} else {
						// sequence missing from this alignment: fill its span with gaps
						Arrays.fill(gapMap[sequenceIndex], position, position + alignments[i].getLength(), false);
						position += alignments[i].getLength();
					}
					if (!controlFlag)
						continue;
					else
						break;
				} else
					break;
			}

			// Only the pieces that exist are joined, in input-alignment order, so y from A and B
			// becomes A's residues followed by B's.
			joinAlgorithm.setObjects(sequencesToJoin.toArray(new ClcObject[0]));
			joinAlgorithm.setNewOrder(sequencesToJoin);
			joinAlgorithm.calculate();

			// The joined sequence and its gapMap row share sequenceIndex, so rows and sequences
			// stay in the same map order.
			sequences[sequenceIndex] = (Sequence) joinAlgorithm.getOutputObjects()[0];
			sequenceIndex++;
			if (!controlFlag)
				continue;
			else
				break;
		}
		HistoryEntry historyEntry = new HistoryEntry(STRINGS[1]);
		String alignmentNames = "";
		// Referred objects are added to the history only if every input has a non-null id.
		boolean idsAreSet = true;
		int idx = 0;
		// Walks all inputs once, clearing idsAreSet at the first input whose id is null.
		do {
			if (!controlFlag) {
				if (idx < this.alignments.size()) {
					alignmentNames += this.alignments.get(idx).getName() + STRINGS[0];
					String id = this.alignments.get(idx).getId();
					if (!controlFlag) {
						if (null == id)
							idsAreSet = false;
						++idx;
						if (!controlFlag)
							continue;
						else
							break;
					} else
						break;
				} else
					break;
			} else
				break;
		} while (true);
		ClcObject[] referredClcObjects = this.alignments.toArray(new ClcObject[0]);
		if (!controlFlag) {
			if (idsAreSet)
				historyEntry.addReferredObjects(referredClcObjects);
			// Passes one zero per sequence (the default value of a new int array) together with
			// the gap matrix.
			alignment = FactoryManager.getInstance().getAlignmentFactory().createAlignment(sequences, new int[sequences.length], gapMap);
			alignment.addHistory(historyEntry);
			// Paired with endNoChildHistoriesBlock further down; the per-sequence history entries
			// are added between the two calls.
			alignment.startNoChildHistoriesBlock();
			// Resets idx so it can count result rows in the loop below.
			idx = 0;
		}
		while (idx < alignment.getSequenceCount()) {
			Sequence sequence = alignment.getSequence(idx);
			// The latin name is looked up by sequence name from the inputs.
			sequence.setLatinName((String) latinNamesMap.get(sequence.getName()));
			historyEntry = new HistoryEntry(STRINGS[3], getWorkbenchManager());
			// The history entry is added inside a no-undo block on each sequence.
			sequence.startNoUndoBlock();
			sequence.addHistory(historyEntry);
			sequence.endNoUndoBlock();
			++idx;
			if (controlFlag)
				return;
		}
		alignment.endNoChildHistoriesBlock();
		alignment.setName(STRINGS[2]);
		alignment.setDirty(true);
	}

	public List<Alignment> getAlignments() {
		return alignments;
	}

	/**
	 * Only wizard index 0 has a view; every other index gets null.
	 */
	public ClcWizardStepView createStepView(int index_in_wizard, ClcWizardStepModel stepModel) {
		if (index_in_wizard == 0) {
			return new JoinAlignmentView(stepModel);
		}
		return null;
	}

	/**
	 * One-element array whose entry is null until calculate has run.
	 */
	public ClcObject[] getOutputObjects() {
		return new ClcObject[] { alignment };
	}

	public Class<?>[] getOutputTypes() {
		return (new Class<?>[] { Alignment.class });
	}

	public JoinAlignmentAlgorithm(WorkbenchManager workbenchManager) {
		this.workbenchManager = workbenchManager;
	}

	public WorkbenchManager getWorkbenchManager() {
		return workbenchManager;
	}

	/**
	 * Keeps the view in a field as well as on the model; cleanup later clears the field.
	 */
	public ClcWizardStepModel getFirstWizardStepModel(WorkbenchManager workbenchManager, ClcWizardStepModel nextStepModel) {
		AlgorithmWizardStepModel model = new AlgorithmWizardStepModel(this, workbenchManager, nextStepModel);

		view = new JoinAlignmentView(model);
		model.setView(view);

		return model;
	}

	public void setToDefault() {
	}

	/**
	 * super.setObjects runs first so collectAlignments reads the new input objects.
	 */
	public void setObjects(ClcObject[] input) {
		super.setObjects(input);
		if (!JoinAlignmentView.controlFlag) {
			if (alignmentsSet) {
				return;
			}
		}
		this.alignments = collectAlignments();
	}

	/**
	 * A non-Alignment input object makes the cast throw ClassCastException.
	 */
	private List<Alignment> collectAlignments() {
		boolean controlFlag = JoinAlignmentView.controlFlag;
		ClcObject[] input = getInputObjects();
		List<Alignment> alignments = new ArrayList<Alignment>(input.length);
		for (ClcObject object : input) {
			if (!controlFlag)
				alignments.add((Alignment) object);
			else
				break;
		}
		return alignments;
	}

	/**
	 * Stores the given list itself and sets alignmentsSet, so later setObjects calls leave it in
	 * place.
	 */
	public void setAlignments(List<Alignment> alignments) {
		this.alignments = alignments;
		alignmentsSet = true;
	}

	public int getOutputObjectsCount() {
		return 1;
	}

	/**
	 * Lookup key for a row, built from the alignment index and the sequence name. hashCode uses
	 * both fields; for index 1 and name "a" it gives 31*(31*19+1)+97 = 18387. A null name throws
	 * in hashCode.
	 */
	private static final class SequenceKey {

		int index;
		String sequenceName;

		public SequenceKey(int index, String sequenceName) {
			this.index = index;
			this.sequenceName = sequenceName;
		}

		public boolean equals(Object obj) {
			boolean controlFlag = JoinAlignmentView.controlFlag;
			if (!controlFlag) {
				if (obj == this)
					return true;
				if (!(obj instanceof SequenceKey))
					return false;
			}
			SequenceKey other = (SequenceKey) obj;
			if (controlFlag)
				return (this.index & 1) != 0;
			if (this.index != other.index)
				return false;
			else
				return this.sequenceName.equals(other.sequenceName);
		}

		public int hashCode() {
			int r = 19;
			r = 31 * r + index;
			r = 31 * r + sequenceName.hashCode();
			return r;
		}
	}
	/**
	 * Text used by calculate: entry 0 is appended after each input name, entries 1 and 3 are
	 * history descriptions, and entry 2 names the result.
	 */
	private static final String[] STRINGS;
	// Decodes the XOR-obfuscated string constants.
	static {
		// All four entries use the same five-value key, picked by i % 5, and each result is
		// interned.
		String[] strings = new String[4];
		char[] data = "".toCharArray();
		for (int i = 0, len = data.length; i != len; ++i) {
			int key;
			switch (i % 5) {
				case 0: key = 0x5d; break;
				case 1: key = 0x6; break;
				case 2: key = 0x1c; break;
				case 3: key = 0x26; break;
				default: key = 0x79; break;
			}
			data[i] ^= key;
		}
		strings[0] = new String(data).intern();
		data = "".toCharArray();
		for (int i = 0, len = data.length; i != len; ++i) {
			int key;
			switch (i % 5) {
				case 0: key = 0x5d; break;
				case 1: key = 0x6; break;
				case 2: key = 0x1c; break;
				case 3: key = 0x26; break;
				default: key = 0x79; break;
			}
			data[i] ^= key;
		}
		strings[1] = new String(data).intern();
		data = "".toCharArray();
		for (int i = 0, len = data.length; i != len; ++i) {
			int key;
			switch (i % 5) {
				case 0: key = 0x5d; break;
				case 1: key = 0x6; break;
				case 2: key = 0x1c; break;
				case 3: key = 0x26; break;
				default: key = 0x79; break;
			}
			data[i] ^= key;
		}
		strings[2] = new String(data).intern();
		data = "".toCharArray();
		for (int i = 0, len = data.length; i != len; ++i) {
			int key;
			switch (i % 5) {
				case 0: key = 0x5d; break;
				case 1: key = 0x6; break;
				case 2: key = 0x1c; break;
				case 3: key = 0x26; break;
				default: key = 0x79; break;
			}
			data[i] ^= key;
		}
		strings[3] = new String(data).intern();
		STRINGS = strings;
	}
}
