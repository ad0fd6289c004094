/*
 * Produces, for each input sequence, a reversed copy made by SequenceTools.getReverse. Each copy
 * receives a history entry that refers back to its source and a name with a fixed suffix.
 * calculate fills outputSequences in input order and reports progress as it goes. getOutputObjects
 * returns that array, which is null before calculate has run. The algorithm adds no wizard steps
 * of its own and passes on the model it receives.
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

public class ReverseSequenceAlgorithm extends AbstractSequenceInputAlgorithm implements ProgressMeasurable, Cleanupable, CreateObjectsAlgorithm, GuiAlgorithm {
    
    /**
     * One entry per input sequence, at the same index as its source.
     */
    Sequence[] outputSequences = null;
    private final WorkbenchManager workbenchManager;
    private static final String[] strings;

    public ReverseSequenceAlgorithm(WorkbenchManager workbenchManager) {
        this.workbenchManager = workbenchManager;
    }


    public void calculate() throws PersistenceException, AlgorithmException, InterruptedException {
        boolean flag = AlgorithmFlags.RuntimeFlags.enabled;
        // The inputs are copied into an array so that the output length and the progress fraction
        // both use one fixed count.
        Sequence[] inputSequences = (Sequence[])this.getAllSequences().toArray(new Sequence[0]);
        this.outputSequences = new Sequence[inputSequences.length];
        this.progressMeasurer.setProgress(0.0D);
        int i = 0;

        while(i < inputSequences.length) {
            this.outputSequences[i] = SequenceTools.getReverse(inputSequences[i]);
            // A new entry is made for each output, so each history refers only to its own source
            // sequence.
            HistoryEntry historyEntry = new HistoryEntry(strings[1], this.workbenchManager);

            try {
                historyEntry.addReferredObject(inputSequences[i]);
                this.outputSequences[i].addHistory(historyEntry);
                this.outputSequences[i].setName(this.outputSequences[i].getName() + strings[0]);
                // Progress is set before the counter is increased. With 4 inputs it reports 0,
                // 0.25, 0.5 and 0.75, and the final 1.0 comes after the loop. With no inputs it
                // goes straight from 0 to 1 and the output array is empty.
                this.progressMeasurer.setProgress((double) i / inputSequences.length);
                ++i;
                if(flag) {
                    return;
                }

                if(!flag) {
                    continue;
                }
            } catch (PersistenceException e) {
                throw e;
            }
            break;
        }

        this.progressMeasurer.setProgress(1.0D);
    }

    /**
     * There are no parameters to reset.
     */
    public void setToDefault() {
    }

    public ClcObject[] getOutputObjects() {
        return this.outputSequences;
    }

    public Class<?>[] getOutputTypes() {
        return new Class[]{Sequence.class};
    }

    public ClcWizardStepModel getFirstWizardStepModel(WorkbenchManager workbenchManager, ClcWizardStepModel previousModel) {
        return previousModel;
    }

    /**
     * The count comes from the current inputs rather than from outputSequences, so it is available
     * before calculate runs.
     */
    public int getOutputObjectsCount() {
        return this.getAllSequences().size();
    }

    static {
        // Decodes the string constants used by this class.
        String[] encoded = {"", ""};
        String[] decoded = new String[2];
        for (int n = 0; n < encoded.length; ++n) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; ++i) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 115;
                        break;
                    case 1:
                        key = 7;
                        break;
                    case 2:
                        key = 96;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 18;
                        break;
                }
                // Each character is XORed with a key chosen by its position modulo 5, so the key
                // sequence repeats every five characters.
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[n] = (new String(chars)).intern();
        }

        strings = decoded;
    }
}
