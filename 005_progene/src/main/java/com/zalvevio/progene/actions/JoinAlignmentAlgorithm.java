/*
 * Concatenates several alignments column by column into one new alignment, matching rows by
 * sequence name. setObjects records the input order in orderedAlignments and keeps an earlier
 * order where inputs repeat. The wizard view may replace that order through setNewOrder on commit,
 * so setObjects must run before calculate, because orderedAlignments starts null. calculate walks
 * that order, joins each name's sequences with a join-sequences algorithm, and builds a residue
 * mask that is padded with gaps wherever a name is missing from an alignment. The new alignment
 * stays in result until cleanup clears it.
 */
package com.zalvevio.progene.actions;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.session.FactoryManager;
import com.zalvevio.api.base.util.iterator.MovableBooleanIterator;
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
import com.zalvevio.plugins.algorithms.FreeJoinSequencesAlgorithm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Joins a set of alignments into one
 */
public class JoinAlignmentAlgorithm extends AbstractSequenceInputAlgorithm implements GuiAlgorithm, CreateObjectsAlgorithm {

	/**
	 * Output of the last calculate; it is null before that and after cleanup, and getOutputObjects
	 * then returns an array holding null.
	 */
	private Alignment result;
	private final WorkbenchManager manager;
	private JoinAlignmentView view;
	/**
	 * Order of concatenation, first entry on the left; it is null until the first setObjects call.
	 */
	private List<Alignment> orderedAlignments = null;

	@Override
	public boolean isCommitable() {
		return true;
	}

	@Override
	public void cleanup() {
		super.cleanup();
		result = null;
		view = null;
	}

	@Override
	public void calculate() throws PersistenceException, AlgorithmException,
			InterruptedException {
		// Copied into an array so the passes below can index the alignments by position.
		Alignment[] alignments = new Alignment[orderedAlignments.size()];
		for (int i = 0; i < orderedAlignments.size(); i++) {
			alignments[i] = orderedAlignments.get(i);
		}
		//concatenate the sequences by their name
		//Store information about hashindex for quick lookup of sequences
		Map<AlignmentNumberAndSequenceNamePair, Integer> alignmentAndNameToSequenceIndex = new LinkedHashMap<AlignmentNumberAndSequenceNamePair, Integer>();
		//collects the distinct sequence names in order of appearance
		Map<String, StringBuilder> nameToSequenceStringBuffer = new LinkedHashMap<String, StringBuilder>();
		//for storing the latin name of each sequence
		Map<String, String> nameToLatinName = new LinkedHashMap<String, String>();
		// Holds the column count of the joined alignment, which is the sum of every input's
		// length; for example, inputs of length 100 and 50 give 150 columns for each row.
		int totalLength = 0;
		for (int i = 0; i < alignments.length; i++) {
			for (int j = 0; j < alignments[i].getSequenceCount(); j++) {
				Sequence sequence = alignments[i].getSequence(j);
				// If one alignment holds two sequences with the same name, the later index
				// overwrites the earlier, so only the last of them is joined.
				alignmentAndNameToSequenceIndex.put(new AlignmentNumberAndSequenceNamePair(i, sequence.getName()), j);
				// A repeated name replaces the builder and the latin name, but LinkedHashMap keeps
				// the first insertion position. Output rows therefore follow each name's first
				// appearance, while the latin name comes from the last sequence seen with that
				// name.
				nameToSequenceStringBuffer.put(sequence.getName(), new StringBuilder());
				nameToLatinName.put(sequence.getName(), sequence.getLatinName());
			}
			totalLength += alignments[i].getLength();
		}		
		//concatenate the sequences by their name
		JoinSequencesAlgorithm algorithm = new FreeJoinSequencesAlgorithm(manager);
		// Creates one output row per distinct sequence name.
		int seqCount = nameToSequenceStringBuffer.size();
		Sequence[] joinedSequences = new Sequence[seqCount];
		// residues[p][c] is true where row p has a residue at joined column c and false where it
		// has a gap.
		boolean[][] residues = new boolean[seqCount][totalLength];
		int p = 0;
		// p advances together with the iterator, so it is always the row index of the current
		// name.
		for (Iterator<Map.Entry<String, StringBuilder>> it = nameToSequenceStringBuffer.entrySet().iterator(); it.hasNext(); p++) {
			Map.Entry<String, StringBuilder> entry = it.next();
			String name = entry.getKey();
			List<Sequence> seqs = new ArrayList<Sequence>();
			int pos = 0;
			for (int i = 0; i < alignments.length; i++) {
				Integer index = alignmentAndNameToSequenceIndex.get(new AlignmentNumberAndSequenceNamePair(i, name));
				if (index != null) {
					Sequence seq = alignments[i].getSequence(index);
					seqs.add(seq);
					// Copies this sequence's per-column residue flags into the row; pos moves
					// forward by one for each flag, starting at the column where this alignment
					// begins.
					MovableBooleanIterator isResidueIterator = alignments[i].getIsResidueIterator(index);
					while (isResidueIterator.hasNext()) {
						residues[p][pos] = isResidueIterator.next();
						pos++;
					}
				} else {
					// Fills the whole block of a missing alignment with gaps. For example, with
					// lengths 100, 30 and 50 and the name absent from the second alignment,
					// columns 100 to 129 become false and pos ends at 180.
					Arrays.fill(residues[p], pos, pos + alignments[i].getLength(), false);
					pos += alignments[i].getLength();
				}
			}
			// The same join algorithm instance serves every name. Each pass gives it this name's
			// sequences, collected in alignment order, as both its objects and their order, and
			// takes its first output as the joined row.
			algorithm.setObjects(seqs.toArray(new ClcObject[] {}));
			algorithm.setNewOrder(seqs);
			algorithm.setActivity(getActivity());
			algorithm.calculate();
			joinedSequences[p] = (Sequence) algorithm.getOutputObjects()[0];
		}
		HistoryEntry entry = new HistoryEntry("Joined alignment", manager);
		// The history entry refers to the input alignments only if each of them has an id; a
		// single null id drops all the references.
		boolean persist = true;
		for (int i = 0; i < orderedAlignments.size(); i++) {
			String id = orderedAlignments.get(i).getId();
			if (null == id) {
				persist = false;
			}
		}
		ClcObject[] objs = orderedAlignments.toArray(new ClcObject[0]);
		if (persist) {
			entry.addReferredObjects(objs);
		}
		result = FactoryManager.getInstance().getAlignmentFactory().createAlignment(joinedSequences, new int[seqCount], residues);
		result.addHistory(entry);
		result.startNoChildHistoriesBlock();
		for (int i = 0; i < result.getSequenceCount(); i++) {
			Sequence seq = result.getSequence(i);
			// Restores the latin name recorded for the row's name during the first pass over the
			// inputs.
			seq.setLatinName(nameToLatinName.get(seq.getName()));
			HistoryEntry entrySeq = new HistoryEntry("Sequence created in joined alignment", this.getManager());
			seq.startNoUndoBlock();
			seq.addHistory(entrySeq);
			seq.endNoUndoBlock();
		}
		result.endNoChildHistoriesBlock();
		result.setName("joined alignment");
		result.setDirty(true);
	}
	
	/**
	 * Returns the live list rather than a copy; the view reads it to fill its table.
	 */
	public List<Alignment> getOrderenAlignments() {
		return orderedAlignments;
	}

	@Override
	public ClcWizardStepView getStepView(int index, ClcWizardStepModel model) {
		// Only step 0 has a view; any other index returns null.
		if (index == 0) {
			return new JoinAlignmentView(model);
		}
		return null;
	}

	@Override
	public ClcObject[] getOutputObjects() {
		return new ClcObject[] {result};
	}

	@Override
	public Class<?>[] getOutputTypes() {
		return new Class<?>[] {Alignment.class};
	}
	
	public JoinAlignmentAlgorithm (final WorkbenchManager manager) {
		this.manager = manager;
	}

	@Override
	public WorkbenchManager getManager() {
		return manager;
	}

	/**
	 * Overridden to create the specific step view for this wizard
	 */
	@Override
	public ClcWizardStepModel getFirstWizardStepModel(final WorkbenchManager manager, final ClcWizardStepModel nextStep) {
		AlgorithmWizardStepModel model = new AlgorithmWizardStepModel(this, manager, nextStep);
		// The view is kept in a field that cleanup resets to null.
		view = new JoinAlignmentView(model);
		model.setView(view);
		return model;
	}

	@Override
	public void setToDefault() {
		//Do nothing
	}

	@Override
	public void setObjects(ClcObject[] objects) {
		super.setObjects(objects);
		/* Setting initial order to the order from the input objects */
		if (orderedAlignments == null) {
			orderedAlignments = getInputAlignments();
		} else {
			//Track if the input is the same
			//use the old order and for newly found alignments, add them at the end
			List<Alignment> newAlignments = getInputAlignments();
			List<Alignment> newSemiOrderedAlignments = new ArrayList<Alignment> (objects.length);
			for (Alignment orderedAlignment : orderedAlignments) {
				if (newAlignments.remove(orderedAlignment)) {
					//keep the previous position
					newSemiOrderedAlignments.add(orderedAlignment);
				}
			}
			//add the remaining new alignments not seen previously
			newSemiOrderedAlignments.addAll(newAlignments);
			orderedAlignments = newSemiOrderedAlignments;
		}
	}

	/**
	 * Casts each input object, so any input that is not an Alignment throws ClassCastException.
	 */
	private List<Alignment> getInputAlignments() {
		ClcObject[] input = getInputObjects();
		List<Alignment> alignments = new ArrayList<Alignment> (input.length);
		for (ClcObject o : input) {
			alignments.add((Alignment)o);
		}
		return alignments;
	}
	
	/**
	 * Stores the given list itself; the view's commit passes a freshly built list.
	 */
	public void setNewOrder(List<Alignment> newOrder) {
		orderedAlignments = newOrder;
	}
	/**
	 * Allows storing an int and a String as single object. Can be used for sequences, which
	 * are not necessarily unique by their ID.
	 */
	private static final class AlignmentNumberAndSequenceNamePair {

		/**
		 * Index of the alignment in orderedAlignments, not a sequence index; the key is paired
		 * with the name because names repeat across alignments.
		 */
		int alignmentNumber;
		String name;

		public AlignmentNumberAndSequenceNamePair(int alignmentNumber, String name) {
			this.alignmentNumber = alignmentNumber;
			this.name = name;
		}

		@Override
		public boolean equals(Object obj) {
			if(obj == this) {
				return true;
			}
			if(!(obj instanceof AlignmentNumberAndSequenceNamePair)) {
				return false;
			}
			AlignmentNumberAndSequenceNamePair other = (AlignmentNumberAndSequenceNamePair) obj;
			// The name must not be null, since both equals and hashCode call methods on it.
			return this.alignmentNumber == other.alignmentNumber && name.equals(other.name);
		}

		@Override
		public int hashCode() {
			// Mixes the index and the name hash with the usual multiply-by-31 scheme, so keys that
			// are equal under equals hash alike.
			int result = 19;
			result = 31 * result + alignmentNumber;
			result = 31 * result + name.hashCode();
			return result;
		}
	}

	@Override
	public int getOutputObjectsCount() {
		// Always reports one output, the joined alignment.
		return 1;
	}
}
