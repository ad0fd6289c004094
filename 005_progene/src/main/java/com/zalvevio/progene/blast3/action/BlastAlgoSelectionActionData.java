/*
 * Holds the sequence, the selected region and the BLAST input taken from a sequence view, and
 * records the selection in history. setSequence must run first. It decides whether the whole
 * sequence or only its current selection is the input, enables or disables the calling action to
 * match, and returns text for the caller. getInputObjects and
 * addAdditionalInformationToHistoryEntry read the stored state, and cleanup clears it.
 */
package com.zalvevio.progene.blast3.action;

import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.interval.Interval;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;

import java.util.Iterator;

import javax.swing.AbstractAction;

public class BlastAlgoSelectionActionData {
    private Sequence sequence;
    private Region selectedRegion;
    private ClcObject inputObject;


 /**
  * Returns either the zero-length message or the residue string of the chosen input.
  */
 String setSequence(AbstractAction action, Sequence sequence, boolean isSelection) {
        this.sequence = sequence;
        if (isSelection) {
            selectedRegion = sequence.getSelection().getRegion();
            // Only the first interval is checked; a selection whose first interval has maximum
            // length 0 counts as empty and disables the action.
            if (selectedRegion == null
                    || selectedRegion.getIntervalAt(0).getMaxLength() == 0) {
                action.setEnabled(false);
                return "It is not possible to blast a selection of length zero";
            } else {
                action.setEnabled(true);
                // The selection is extracted into its own sequence, which becomes the BLAST input.
                inputObject = sequence.extractSelection();
            }
        } else {
            selectedRegion = null;
            action.setEnabled(true);
            inputObject = sequence;
        }

        return ((Sequence) inputObject).getString();
    }


    /**
     * Cleanup made to prevent memory leaks.
     */
    public void cleanup() {
        sequence = null;
        selectedRegion = null;
        inputObject = null;
    }

    /**
     * The array always has one element, which is null before setSequence or after cleanup.
     */
    public ClcObject[] getInputObjects() {
	return new ClcObject[] { inputObject };
    }


    /**
     * Adds information about the selection made to the history entry
     * @param historyEntry
     */
    public void addAdditionalInformationToHistoryEntry(
            HistoryEntry historyEntry) {
        String rangeString = "";                                    //$NON-NLS-1$
            StringBuffer rs = new StringBuffer();
            if(selectedRegion != null) {
                Iterator<Interval> iter = selectedRegion.getIntervalIterator();
                while (iter.hasNext()) {
                        Interval curit = iter.next();
                        rs.append(curit.toString()+", ");                               //$NON-NLS-1$
                }
                // Each interval is appended with a trailing ", ", so for intervals A and B the
                // buffer holds "A, B, " and the last two characters are cut off.
                rangeString = rs.toString().substring(0, rs.toString().length()-2);
            }
        // sequence must be set, so this may only run after setSequence; with no selection the
        // range value is empty.
        historyEntry.addParameterEntry("Selection(s) on " + sequence.getName(), rangeString);//$NON-NLS-1$
	    historyEntry.addReferredObject(sequence);
    }

}
