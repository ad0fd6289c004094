/*
 * Menu action that deletes the sequences underlying the selected annotations, supported only in
 * alignments and sequence lists. setContext works out whether the action is enabled, and why not,
 * each time the selection context changes. execute then turns the selection into sequence indices
 * and hands them to the editor tools for the matching container type. getSequenceIndices is shared
 * by execute and isDeletingAll, so both see the same indices for the same context.
 */
package com.zalvevio.progene.plugins.editors.actions;

import com.zalvevio.api.clc.datatypes.tabular.feature.SequenceAndFeatures;
import com.zalvevio.api.clc.datatypes.tabular.feature.SequencesAndFeatures;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.MultipleSequenceFeaturesAction;
import com.zalvevio.api.clc.plugins.editors.sequencelist.SequenceContainerEditorTools;
import com.zalvevio.api.clc.plugins.editors.sequencelist.SequenceListEditorTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.BasicSequenceAccessible;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.plugins.editors.graphics.alignment.actions.AlignmentEditorTools;
import com.zalvevio.plugins.editors.graphics.alignment.actions.RemoveMarkedAlignmentSequencesAction;
import com.zalvevio.plugins.editors.graphics.sequencelist.actions.RemoveMarkedSequenceListSequencesAction;

import java.awt.event.ActionEvent;

public class DeleteSequencesMultipleSequenceFeatureAction extends MultipleSequenceFeaturesAction {
    private static final long serialVersionUID = 1L;
    
    public DeleteSequencesMultipleSequenceFeatureAction() {
        
    }
    
    /** Plugin ID group used by the Plugin Manager. */
    public static final String PLUGIN_GROUP = "progene";
    /** Plugin ID used by the Plugin Manager. */
    public static final String ID = "DeleteSequencesMultipleSequenceFeatureAction";

    @Override
    public void setContext(BasicSequenceAccessible sequenceAccessible, SequencesAndFeatures sequencesAndFeatures) {
        super.setContext(sequenceAccessible, sequencesAndFeatures);
        // The checks run in this order, and the first one that fails sets the disabled reason:
        // container type, a non-empty selection, absolute sequence indices, then not deleting
        // every sequence.
        if (isDeletable()) {
            if (hasFeatures()) {
                if (sequencesAndFeatures.isSequenceIndicesAbsolute()) {
                    // Deleting every sequence is refused. For example, selecting features on all 5
                    // sequences of a 5-sequence alignment disables the action with the container
                    // tools' message.
                    if (isDeletingAll()) {
                        setEnabled(false);
                        setDisabledReason(SequenceContainerEditorTools.getCannotRemoveAllSequencesMessage());
                    } else {
                        setEnabled(true);
                        clearDisabledReason();
                    }
                } else {
                    setEnabled(false);
                    setDisabledReason("Cannot delete when only special sequences have annotations");
                }
            } else {
                setEnabled(false);
                setDisabledReason("No selection");
            }
        } else {
            setEnabled(false);
            setDisabledReason("Sequences can only be deleted in alignments and sequence lists");
        }
    }

    @Override
    public String getClassKey() {
        return ID;
    }

    @Override
    protected String getActionGroupId() {
        return "SequenceAnnotationEditorMultiSelectionActionGroup";
    }

    @Override
    public int getPreferredMenuLocation() {
        return 8;
    }

    @Override
    public String getName() {
        return "Delete Underlying Sequences";
    }

    @Override
    protected void execute(ActionEvent e) throws Exception {
        // One index per selected entry, in selection order.
        int[] sequenceIndices = getSequenceIndices();
        if (sequenceAccessible instanceof Alignment) {
            Alignment alignment = (Alignment) sequenceAccessible;
            AlignmentEditorTools.deleteSequences(alignment, sequenceIndices, manager);
        } else if (sequenceAccessible instanceof SequenceList) {
            SequenceList sequenceList = (SequenceList) sequenceAccessible;
            SequenceListEditorTools.deleteSequences(sequenceList, sequenceIndices, manager);
        } else {
            // setContext disables the action for any container that is neither an alignment nor a
            // sequence list.
            throw new UnsupportedOperationException("Don't know how to delete sequences in " + sequenceAccessible);
        }
    }
    
    /**
     * Compares the number of selected entries with the container's sequence count, so it counts
     * entries rather than distinct indices.
     */
    private boolean isDeletingAll() {
        int[] sequenceIndices = getSequenceIndices();
        if (sequenceAccessible instanceof Alignment) {
            Alignment alignment = (Alignment) sequenceAccessible;
            return sequenceIndices.length == alignment.getSequenceCount();
        } else if (sequenceAccessible instanceof SequenceList) {
            SequenceList sequenceList = (SequenceList) sequenceAccessible;
            return sequenceIndices.length == sequenceList.size();
        } else {
            throw new UnsupportedOperationException("Unexpected object " + sequenceAccessible);
        }
    }

    private int[] getSequenceIndices() {
        int[] sequenceIndices = new int[sequencesAndFeatures.size()];
        int i = 0;
        for (SequenceAndFeatures sequenceAndFeatures : sequencesAndFeatures) {
            sequenceIndices[i] = sequenceAndFeatures.getSequenceIndex();
            i++;
        }
        return sequenceIndices;
    }

    /**
     * Returns true only for alignments and sequence lists, after calling the matching remove
     * action's check. Any other container yields false without calling a check.
     */
    private boolean isDeletable() {
        if (sequenceAccessible instanceof Alignment) {
            RemoveMarkedAlignmentSequencesAction.assertCanRemoveSelectedSequencesFromAlignment();
        } else if (sequenceAccessible instanceof SequenceList) {
            RemoveMarkedSequenceListSequencesAction.assertCanRemoveSelectedSequencesFromSequenceList();
        } else {
            return false;
        }
        return true;
    }
}
