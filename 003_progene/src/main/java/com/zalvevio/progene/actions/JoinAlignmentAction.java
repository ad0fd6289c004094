/*
 * Joins several alignments end to end into one alignment, matching rows by sequence name. Inputs
 * come either from setObjects, which casts every input object to an alignment, or from
 * setAlignments, whose list is kept once it has been called. calculate lays the input alignments
 * one after another, fills a residue/gap matrix for each row across the combined width, and
 * concatenates each name's sequences with a join-sequences algorithm. It then builds the result
 * with history entries. The wizard side supplies a single step whose view is held until cleanup.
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
import com.zalvevio.plugins.algorithms.JoinSequencesAlgorithmImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JoinAlignmentAction extends AbstractSequenceInputAlgorithm implements GuiAlgorithm, CreateObjectsAlgorithm {

	/**
	 * Result of the last calculate; cleanup clears it, so getOutputObjects then returns an array
	 * holding null, as it also does before any calculate.
	 */
	private Alignment alignment;
	private WorkbenchManager workbenchManager;
	private JoinAlignmentView joinView;
	private List<Alignment> alignments = null;
	/**
	 * Set by setAlignments so that a later setObjects does not replace the chosen list with the
	 * raw inputs.
	 */
	boolean alignmentsSet = false;

	private static final String[] messages = new String[] {
			decode(""), decode(""), decode(""), decode("") };


	public boolean isRunnable() {
		return true;
	}

	@Override
	public void cleanup() {
		super.cleanup();
		alignment = null;
		joinView = null;
	}

	public void calculate() throws PersistenceException, AlgorithmException,
			InterruptedException {
		
		String namesConc = "";
		ClcObject clcObject;
		boolean first = true;
		for (int i = 0; i < this.alignments.size(); i++) {
			clcObject = this.alignments.get(i);
			if (!first) {
				namesConc += messages[1];
			}
			first = false;
			namesConc += clcObject.getName();
		}
			
		Alignment[] alignmentArray = new Alignment[this.alignments.size()];

		for (int i = 0; i < this.alignments.size(); i++) {
			alignmentArray[i] = this.alignments.get(i);
		}
		// Step 1: identify all Sequence indexes in the input alignments (one
		// sequenceindex per alignment)

		Map<SequenceKey, Integer> sequenceKeyIndexMap = new LinkedHashMap<SequenceKey, Integer>();
		// Keys are sequence names in first-seen order, so output rows follow the order in which
		// names first appear across the inputs. A name seen again in a later alignment keeps its
		// first position.
		Map<String, StringBuffer> sequenceBufferMap = new LinkedHashMap<String, StringBuffer>();
		Map<String, String> sequenceLatinNameMap = new LinkedHashMap<String, String>();

		int totalAlignmentLength = 0;
		for (int alignmentIndex = 0; alignmentIndex < alignmentArray.length; alignmentIndex++) {
			for (int sequenceIndex = 0; sequenceIndex < alignmentArray[alignmentIndex].getSequenceCount(); sequenceIndex++) {
				Sequence sequence = alignmentArray[alignmentIndex]
						.getSequence(sequenceIndex);
				// The key pairs alignment position with name. If one alignment holds two sequences
				// with the same name, the later index replaces the earlier one.
				sequenceKeyIndexMap.put(new SequenceKey(alignmentIndex,
						sequence.getName()), new Integer(sequenceIndex));
				sequenceBufferMap.put(sequence.getName(), new StringBuffer());
				// For a name present in several alignments, the Latin name from the last alignment
				// visited wins.
				sequenceLatinNameMap.put(sequence.getName(), sequence.getLatinName());
			}
			// The combined width is the sum of the input lengths; for example, lengths 10 and 5
			// give 15 columns.
			totalAlignmentLength += alignmentArray[alignmentIndex].getLength();
		}
		// Step 2: join the sequences of each name across all input alignments

		Sequence[] joinedSequenceArray = null;
		JoinSequencesAlgorithm joinSequencesAlgorithm = new JoinSequencesAlgorithmImpl(
				this.workbenchManager);
		
		joinedSequenceArray = new Sequence[sequenceBufferMap.size()];
		
		// One row per distinct name and one column per combined position; every cell starts as
		// false, meaning gap.
		boolean[][] isResidueVector = new boolean[joinedSequenceArray.length][totalAlignmentLength];
		{
			int sequenceIndex = 0;
			for (Iterator<Map.Entry<String, StringBuffer>> it = sequenceBufferMap.entrySet().iterator(); it
					.hasNext();) {
				Map.Entry<String, StringBuffer> entry = it.next();
				String sequenceName = entry.getKey();
				List<Sequence> inputSequences = new ArrayList<Sequence>();

				// Column cursor for this row. With A (length 10, rows X and Y) and B (length 5,
				// rows X and Z), row Y takes A's flags in columns 0-9 and gaps in 10-14. Row Z has
				// gaps in 0-9 and takes B's flags in 10-14.
				int sequenceResIndex = 0;
				for (int inputSeqIndex = 0; inputSeqIndex < alignmentArray.length; inputSeqIndex++) {

					Integer seqIndex = ((Integer) sequenceKeyIndexMap
							.get(new SequenceKey(inputSeqIndex, sequenceName)));
					if (seqIndex != null) {
						inputSequences.add(alignmentArray[inputSeqIndex]
								.getSequence(seqIndex.intValue()));
						BooleanIterator it2 = alignmentArray[inputSeqIndex]
								.getIsResidueIterator(seqIndex);
						// The cursor stays in step with the column layout only if the iterator
						// yields one flag per column of that alignment.
						while (it2.hasNext()) {
							isResidueVector[sequenceIndex][sequenceResIndex] = it2
									.next();
							sequenceResIndex++;
						}

					} else {
						// no sequence in current input alignment, thus all
						// residues must be gaps
						Arrays.fill(isResidueVector[sequenceIndex],
								sequenceResIndex, sequenceResIndex
										+ alignmentArray[inputSeqIndex]
												.getLength(), false);
						sequenceResIndex += alignmentArray[inputSeqIndex]
								.getLength();
					}
				}

				// One join instance is reused for every name, so its objects and order are reset
				// before each calculate, and only its first output is read.
				joinSequencesAlgorithm.setObjects((ClcObject[]) inputSequences
						.toArray(new ClcObject[0]));
				joinSequencesAlgorithm.setNewOrder(inputSequences);
				joinSequencesAlgorithm.calculate();
				joinedSequenceArray[sequenceIndex] = (Sequence) joinSequencesAlgorithm
						.getOutputObjects()[0];					
				sequenceIndex++;
			}
		}
		HistoryEntry historyEntry = new HistoryEntry(messages[0]);
		namesConc = "";
		boolean allSequenceIDsNull = true;
			for (int i = 0; i < this.alignments.size(); i++) {			
				namesConc += this.alignments.get(i).getName()
					+ messages[1];			
				// The flag stays true only when no input alignment returns a null id; only in that
				// case does the history entry refer to the inputs.
				if (null == this.alignments.get(i).getId())
				allSequenceIDsNull = false;
			}		
		
		ClcObject[] clcObjArray = (ClcObject[]) this.alignments
					.toArray(new ClcObject[0]);
		if (allSequenceIDsNull) {
			historyEntry.addReferredObjects(clcObjArray);
		}				
		alignment = FactoryManager.getInstance().getAlignmentFactory()
				.createAlignment(
						joinedSequenceArray,
						new int[joinedSequenceArray.length],
						isResidueVector);		
		alignment.addHistory(historyEntry);
		// The per-sequence history entries below are added inside this block, which closes after
		// the loop.
		alignment.startNoChildHistoriesBlock();
		for (int i = 0; i < alignment.getSequenceCount(); i++) {
			Sequence sequence = alignment.getSequence(i);
			// Latin names are looked up by sequence name in the map filled in step 1.
			sequence.setLatinName((String)sequenceLatinNameMap.get(sequence.getName()));
			HistoryEntry seqHE = new HistoryEntry(messages[2], getWorkbenchManager());			
			// Each sequence's history entry is added inside its own no-undo block.
			sequence.startNoUndoBlock();
			sequence.addHistory(seqHE);
			sequence.endNoUndoBlock();
		}
		alignment.endNoChildHistoriesBlock();
		alignment.setName(messages[3]);
		alignment.setDirty(true);
		return;
	}	
	/**
	 * Map key that identifies a sequence by its alignment position together with its name; two
	 * keys are equal only when both parts match.
	 */
	private static final class SequenceKey {
		int index;

		String name;

		public SequenceKey(int index, String name) {
			this.index = index;
			this.name = name;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof SequenceKey)) {
				return false;
			}
			SequenceKey other = (SequenceKey) obj;
			return (index != other.index) ? false : name.equals(other.name);
		}

		@Override
		public int hashCode() {
			// For example, index 1 gives (19*31+1)*31 = 18290, plus the name's hash code.
			int hash = 19;
			hash = hash * 31 + index;
			hash = hash * 31 + name.hashCode();
			return hash;
		}
	}

	
	public List<Alignment> getAlignments() {
		return alignments;
	}

	public ClcWizardStepView createStepView(int steppeNr,
			ClcWizardStepModel data) {
		// Only step 0 has a view; any other step number gets null.
		if (steppeNr == 0) {
			return new JoinAlignmentView(data);
		}
		return null;
	}

	public ClcObject[] getOutputObjects() {
		return new ClcObject[] { alignment };
	}

	public Class<?>[] getOutputTypes() {
		return new Class[] { Alignment.class };
	}

	public JoinAlignmentAction(WorkbenchManager workbenchManager) {
		this.workbenchManager = workbenchManager;
	}

	public WorkbenchManager getWorkbenchManager() {
		return workbenchManager;
	}

	public ClcWizardStepModel getFirstWizardStepModel(
			WorkbenchManager workbenchManager, ClcWizardStepModel prevStep) {
		AlgorithmWizardStepModel ed = new AlgorithmWizardStepModel(this, workbenchManager, prevStep);
		// The view is kept in a field so that cleanup can drop it.
		joinView = new JoinAlignmentView(ed);
		ed.setView(joinView);
		return ed;
	}

	public void setToDefault() {
	}

	@Override
	public void setObjects(ClcObject[] clcObject) {
		super.setObjects(clcObject);

		// Skipped once setAlignments has run, so setting the inputs again keeps the explicit list.
		if (!alignmentsSet) {
			alignments = collectInputAlignments();
		}
	}

	private List<Alignment> collectInputAlignments() {
		ClcObject[] clcObject = getInputObjects();
		List<Alignment> collection = new ArrayList<Alignment>(
				clcObject.length);
		for (ClcObject obj : clcObject) {
			// Each input is cast to Alignment, so an input of any other type throws
			// ClassCastException.
			collection.add((Alignment) obj);
		}
		return collection;
	}

	/**
	 * calculate uses this list as given, in place of the inputs collected by setObjects.
	 */
	public void setAlignments(List<Alignment> alignments) {
		this.alignments = alignments;
		alignmentsSet = true;
	}

	public int getOutputObjectsCount() {
		return 1;
	}

	// Strings are stored XOR-encoded with a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		// Each char is XORed with a key chosen by its position modulo 5; for example, index 7
		// gives 7 % 5 = 2 and key 125. intern returns the pooled canonical instance of the result.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 87;
				break;
			case 1:
				key = 39;
				break;
			case 2:
				key = 125;
				break;
			case 3:
				key = 113;
				break;
			default:
				key = 51;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
