/*
 * Joins several alignments end to end into one new alignment, matching sequences across them by
 * name. For each distinct name, calculate collects that sequence's pieces from the alignments that
 * contain it and joins them with a join-sequences algorithm. It also fills one row of residue
 * flags per name, marking gaps across any alignment that lacks the name. The wizard step hooks and
 * setObjects fill inputAlignments from the input objects. calculate reads that list, so it must be
 * filled by one of them or by setInputAlignments before calculate runs, and getOutputObjects then
 * returns the single result.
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
import com.zalvevio.plugins.algorithms.DefaultJoinSequencesAlgorithm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JoinAlignmentsAlgorithm extends AbstractSequenceInputAlgorithm implements GuiAlgorithm, CreateObjectsAlgorithm {

    
    /**
     * Set at the end of calculate and cleared by cleanup.
     */
    private Alignment result;
    /**
     * Stays null until a wizard step is entered, refreshView runs with a view present, or
     * setInputAlignments is called; calculate uses it without a null check.
     */
    private List<Alignment> inputAlignments = null;
    private WorkbenchManager workbenchManager;

    /**
     * Index 0 is the separator placed between input names, 1 the alignment history text, 2 the
     * result name and 3 the per-sequence history text.
     */
    private static final String[] TEXTS = { decode(""), decode(""), decode(""), decode("") };

    // Texts are stored XOR-masked with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The key for each character is picked by its position modulo 5, so the pattern of keys
        // restarts every five characters; the decoded result is interned.
        return new String(chars).intern();
    }


    public boolean allowsMultipleInput() {
        return true;
    }
    
    @Override
    public void cleanup() {
        super.cleanup();
        result = null;
        stepView = null;
    }
    
    public void calculate() throws PersistenceException, AlgorithmException, InterruptedException {
        StringBuilder joinedName = new StringBuilder();
        String delimSp = TEXTS[0];
        {
            boolean isFirst = true;
            for (ClcObject o : inputAlignments) {
                if (!isFirst) 
                    joinedName.append(delimSp);
                isFirst = false;
                joinedName.append(o.getName());
            }
        }
        
        Alignment[] inputAlignmentArray = new Alignment[inputAlignments.size()];
        
        for (int i = 0; i < inputAlignments.size(); i++)
            inputAlignmentArray[i] = (Alignment) inputAlignments.get(i);
        
        // sequenceIndexes maps an (alignment index, sequence name) pair to that sequence's row
        // within that alignment. If one alignment holds two sequences with the same name, the
        // later row overwrites the earlier one. names and latinNames are keyed by name alone, so a
        // name found in several alignments yields one output row, placed where it first appeared,
        // and the Latin name from the last alignment containing it wins.
        final Map sequenceIndexes = new LinkedHashMap(); 
        final Map names = new LinkedHashMap();    // Map<Name, StringBuffer>
        final Map latinNames = new LinkedHashMap(); // Map<Name, LatinName>
        
        int alignmentLength = 0;
        for (int ai = 0; ai < inputAlignmentArray.length; ai++) {
            for(int i = 0; i < inputAlignmentArray[ai].getSequenceCount(); i++) {
                // For each sequence
                Sequence s = inputAlignmentArray[ai].getSequence(i);
                sequenceIndexes.put(new AlignmentSequenceKey(ai, s.getName()), new Integer(i));
                names.put(s.getName(), new StringBuffer());
                latinNames.put(s.getName(), s.getLatinName());
            }
            // The joined alignment is as long as all inputs together; lengths 10 and 15 give 25
            // columns.
            alignmentLength += inputAlignmentArray[ai].getLength();
        }
        
        JoinSequencesAlgorithm joinSequenceAlgorithm;
        
        joinSequenceAlgorithm = new DefaultJoinSequencesAlgorithm(workbenchManager);
        
        // Create a joined sequence object
        
        Sequence[] seqs = new Sequence[names.size()];
        // One row per distinct name, with one column per position of the joined alignment.
        boolean[][] isResidue = new boolean[seqs.length][alignmentLength];
        
        int seqNr = 0;
        for (Iterator iterator = names.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry element = (Map.Entry) iterator.next();
            final String name = (String) element.getKey();
            // Get the sequence elements in correct order for this sequence
            final List seqs2join = new ArrayList();
            // posCnt is the column offset where the current alignment's block starts in this row.
            int posCnt = 0;
            // For each alignment-object
            for(int i = 0; i < inputAlignmentArray.length; i++) {

                // Is the given sequence in this alignment ?
                final Integer integer = (Integer) sequenceIndexes.get(new AlignmentSequenceKey(i, name));

                if (integer == null) {
                    // if not, pad gap-symbols
                    Arrays.fill(isResidue[seqNr], posCnt, posCnt + inputAlignmentArray[i].getLength(), false); 
                    posCnt += inputAlignmentArray[i].getLength();
                
                } else {
                    // if so, copy sequence elements to new sequence
                    seqs2join.add(inputAlignmentArray[i].getSequence(integer.intValue()));
                    // posCnt advances once per flag the iterator returns, so the next alignment's
                    // block starts right after these flags.
                    BooleanIterator iter = inputAlignmentArray[i].getIsResidueIterator(integer);                    
                    while(iter.hasNext()) {
                        isResidue[seqNr][posCnt] = iter.next();
                        posCnt++;
                    }
                }
            }
            
            // create a join sequence for each name
            
            joinSequenceAlgorithm.setObjects((ClcObject[])seqs2join.toArray(new ClcObject[0]));
            joinSequenceAlgorithm.setNewOrder(seqs2join);
            
            joinSequenceAlgorithm.calculate();
            // The first output object is taken as the joined sequence for this row, so seqs
            // follows the insertion order of names.
            seqs[seqNr++] = (Sequence) joinSequenceAlgorithm.getOutputObjects()[0];
        }

        HistoryEntry he = new HistoryEntry(TEXTS[1]);
        
        // Add all alignments to the history of the joined alignment
        String allSources = ""; //$NON-NLS-1$
        boolean allHaveID = true;
        for (int i = 0; i < inputAlignments.size(); i++) {
            allSources = allSources + inputAlignments.get(i).getName() + delimSp;
            if (((Alignment)inputAlignments.get(i)).getId() == null) {
                allHaveID = false;
            }
        }
        ClcObject[] arr = (ClcObject[])inputAlignments.toArray(new ClcObject[0]);
        // Do not reference the input objects if one of them doesn't have an ID
        if (allHaveID) {
            he.addReferredObjects(arr);
        }

        // Uses the joined sequences, an int array of seqs.length zeros and the residue matrix
        // built above.
        result = FactoryManager.getInstance().getAlignmentFactory().createAlignment(seqs, new int[seqs.length], isResidue);
        result.addHistory(he);
        
        // The per-sequence history entries below are added inside this block, which must be closed
        // by the matching end call.
        result.startNoChildHistoriesBlock();
        {
            for (int i = 0; i < result.getSequenceCount(); i++) {

                Sequence seq = result.getSequence(i);
                // The joined sequence's name is used to restore the Latin name recorded from the
                // inputs.
                seq.setLatinName((String) latinNames.get(seq.getName()));
                
                HistoryEntry histEnt = new HistoryEntry(TEXTS[3], getWorkbenchManager());
                // Each sequence's history entry is added between a matching start and end no-undo
                // pair.
                seq.startNoUndoBlock();
                {
                    seq.addHistory(histEnt);
                    histEnt = null;
                }
                
                seq.endNoUndoBlock();
                seq = null;
            }
            
        }
        result.endNoChildHistoriesBlock();
        result.setName(TEXTS[2]);
        result.setDirty(true);

    }
    
    /**
     * Only step 0 has a view; any other step number gets null.
     */
    public ClcWizardStepView createWizardStepView(int step, ClcWizardStepModel stepModel) {
        switch (step) {
            case 0:
                return new ActionFlags(stepModel);
            default:
                return null;
        }
    }

    
    /**
     * Wraps result in a one-element array, so the element is null before calculate or after
     * cleanup.
     */
    public ClcObject[] getOutputObjects() {
        ClcObject[] res = new ClcObject[] { result };
        return res;
    }
    
    public Class<?>[] getOutputTypes() {
        return new Class[] { Alignment.class };
    }
    
    public JoinAlignmentsAlgorithm(WorkbenchManager workbenchManager) {
        this.workbenchManager = workbenchManager;
    }
    
    public WorkbenchManager getWorkbenchManager() {
        return workbenchManager;
    }

    private ActionFlags stepView;

    public ClcWizardStepModel getFirstWizardStepModel(WorkbenchManager manager, ClcWizardStepModel parent) {

        
        // stepEntered loads the input alignments only while the list is still null, so a list
        // already given through setInputAlignments is kept and handed to the view.
        AlgorithmWizardStepModel stepModel = new AlgorithmWizardStepModel(this, manager, parent) {

            @Override
            protected void stepEntered() {
                super.stepEntered();
                
                if (inputAlignments == null)
                    inputAlignments = getInputAlignments();
                
                stepView.setAlignments(inputAlignments);
            }
        };
        
        // The view is assigned to stepView before the step can be entered, since stepEntered uses
        // it.
        stepView = new ActionFlags(stepModel);
        stepModel.setView(stepView);
        return stepModel;
    }
    

    /**
     * Resetting to defaults reloads the alignments from the current input objects.
     */
    public void setToDefault() {
        refreshView();
    }

    /**
     * Does nothing until getFirstWizardStepModel has created the view. Once it exists, this
     * replaces inputAlignments with the current input objects, including any list given through
     * setInputAlignments.
     */
    private void refreshView() {
        if (stepView == null)
            return;
        
        inputAlignments = getInputAlignments();
        stepView.setAlignments(inputAlignments);
    }

    /**
     * A new selection is pushed to the view at once, through refreshView.
     */
    @Override
    public void setObjects(ClcObject[] selection) {
        super.setObjects(selection);
        refreshView();
    }

    /**
     * Every input object is cast to Alignment, so an input of any other type throws
     * ClassCastException here.
     */
    private List<Alignment> getInputAlignments() {
        ClcObject[] inputObjects = getInputObjects();
        List<Alignment> res = new ArrayList<Alignment>(inputObjects.length);
        for (ClcObject clcObject : inputObjects) {
            res.add((Alignment)clcObject);
        }
        return res;
    }

    public void setInputAlignments(List<Alignment> inputAlignments) {
        this.inputAlignments = inputAlignments;
    }

    public int getOutputObjectsCount() {
        return 1;
    }
        
/**
 * Map key pairing an alignment's position in the input array with a sequence name, so equal names
 * in different alignments stay apart. equals and hashCode both use the two fields, and a null name
 * would throw in either.
 */
private static final class AlignmentSequenceKey {

    int alignmentIndex;
    String sequenceName;
    
    public AlignmentSequenceKey(int i, String sName) {
        alignmentIndex = i;
        sequenceName = sName;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) 
            return true;
        
        if (!(obj instanceof AlignmentSequenceKey)) 
            return false;

        AlignmentSequenceKey asKey = (AlignmentSequenceKey) obj;

        return alignmentIndex == asKey.alignmentIndex && sequenceName.equals(asKey.sequenceName);
    }
    
    @Override
    public int hashCode() {
        return 31*(31*19 + alignmentIndex) + sequenceName.hashCode();
    }
}

}
