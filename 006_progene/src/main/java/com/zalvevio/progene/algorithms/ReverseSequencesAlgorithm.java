/*
 * Produces one reversed copy of each input sequence, records the source sequence in a history
 * entry and appends a suffix to the copy's name. calculate fills reversedSequences in input order
 * while reporting progress. getOutputObjects hands that array back as the algorithm's output, so
 * it returns null until calculate has run. getOutputObjectsCount reports the number of input
 * sequences, which equals the array length after a complete run.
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

public class ReverseSequencesAlgorithm extends AbstractSequenceInputAlgorithm
        implements ProgressMeasurable, Cleanupable, CreateObjectsAlgorithm, GuiAlgorithm
{
	private static final String[] stringTable;
	
    /**
     * Output array, indexed like the input sequences and replaced on each calculate call.
     */
    Sequence[] reversedSequences = null;

    public void calculate() throws PersistenceException, AlgorithmException, InterruptedException
    {	    	
        // The abort flag is read once before the loop. When it is set, the loop returns after
        // reversing the first sequence, leaving the later entries null and the progress below 1.0.
        boolean wasAborted = ProfileModel.abortFlag;
        
        Sequence[] sequences = (Sequence[])getAllSequences().toArray(new Sequence[0]);
        reversedSequences = new Sequence[sequences.length];

        progressMeasurer.setProgress(0.0);

        for (int i = 0; i < sequences.length; i++) {
            
            reversedSequences[i] = SequenceTools.getReverse(sequences[i]);
            
            HistoryEntry historyEntry = new HistoryEntry(stringTable[1]);
            historyEntry.addReferredObject(sequences[i]);
            reversedSequences[i].addHistory(historyEntry);
            reversedSequences[i].setName(reversedSequences[i].getName() + stringTable[0]);
            
            // Reports the fraction done before this item: with four sequences it steps through 0,
            // 0.25, 0.5 and 0.75, and the final call then sets 1.0.
            progressMeasurer.setProgress((double) i / sequences.length);

            if (wasAborted)
                return;
        }

        progressMeasurer.setProgress(1.0);
    }

    /**
     * The algorithm has no settings, so there is nothing to restore.
     */
    public void setToDefault()
    {

    }

    public ClcObject[] getOutputObjects()
    {
        // Relies on Java array covariance, so the Sequence array itself is returned as a ClcObject
        // array.
        return (ClcObject[])reversedSequences;
    }

    public Class<?>[] getOutputTypes()
    {
        return new Class[]{Sequence.class};
    }

    /* Implement the GuiAlgorithm interface
     */

    public ClcWizardStepModel getFirstWizardStepModel(WorkbenchManager workbenchManager, ClcWizardStepModel previousModel)
    {
        // Adds no wizard step of its own and passes on the previous step model.
        return previousModel;
    }
    
    public int getOutputObjectsCount()
    {
    	return getAllSequences().size();
    }
    
    // Decodes the string table
    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 73;
                        break;
                    case 1:
                        key = 125;
                        break;
                    case 2:
                        key = 75;
                        break;
                    case 3:
                        key = 75;
                        break;
                    default:
                        key = 115;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        stringTable = decoded;
    }
}
