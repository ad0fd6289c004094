/*
 * Reverses each input sequence, records in the history of each result which original it came from,
 * renames it with a suffix and keeps the results for the framework to collect as output. calculate
 * fills reversedSequences, so getOutputObjects has results only after calculate has run.
 * getOutputObjectsCount counts the inputs, because exactly one output is made per input.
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

public class ReverseSequenceAlgorithm extends AbstractSequenceInputAlgorithm implements
        ProgressMeasurable, Cleanupable, CreateObjectsAlgorithm, GuiAlgorithm {
    
    /**
     * Stays null until calculate runs, and after that it holds one entry per input in input order.
     */
    Sequence[] reversedSequences = null;
    
    private final WorkbenchManager workbenchManager;
    
    
    
    /**
     * Constructor.
     */
    public ReverseSequenceAlgorithm(WorkbenchManager workbenchManager){
            this.workbenchManager = workbenchManager;
    }
    
    
    /**
     * Reverses every input sequence and records the operation in its history.
     */
    public void calculate() 
        throws PersistenceException, AlgorithmException, InterruptedException{
        Sequence[] sequences = (Sequence[])getAllSequences().
                            toArray(new Sequence[0]);
        reversedSequences = new Sequence[sequences.length];
        // Progress after each sequence is its index over the total, so with four inputs it reads
        // 0, 0.25, 0.5 and 0.75, and the final call after the loop sets 1.0.
        progressMeasurer.setProgress(0.0);
        for(int i = 0; i < sequences.length; i++){
            reversedSequences[i] = SequenceTools.getReverse(sequences[i]);
            HistoryEntry hist = new HistoryEntry(strings[1],workbenchManager);
            try {
                // The history entry points back to the source sequence, so the reversed copy keeps
                // a link to the sequence it came from.
                hist.addReferredObject(sequences[i]);
                reversedSequences[i].addHistory(hist);
                reversedSequences[i].setName(
                        reversedSequences[i].getName() + strings[0]);
              
            } catch (PersistenceException ex) {
                throw ex;
            }
            progressMeasurer.setProgress((double) i / sequences.length);
        }
        progressMeasurer.setProgress(1.0);
    }
    
    public void setToDefault(){
        
    }
    
    
    /**
    * Get all datatypes output from the algorithm
    * @return A list of all instantiated objects  
    */
    public ClcObject[] getOutputObjects(){
         // Returns the array filled by calculate, or null if calculate has not run.
         return reversedSequences;
    }
    
    /**
     * Get a list of all output datatypes.
     * @return a list of all output datatypes.
     */
    public Class<?>[] getOutputTypes(){
        Class<?>[] outputTypes = {Sequence.class};
        return outputTypes;
    }
    
    
    public ClcWizardStepModel getFirstWizardStepModel(WorkbenchManager wsManager,
                ClcWizardStepModel parentModel){
        // Adds no wizard step of its own and hands back the parent's model.
        return parentModel;
    }
    
    public int getOutputObjectsCount(){
        return getAllSequences().size();
    }
    
				private static final String [] strings = {"", ""};
}
