/*
 * Offers BLAST against local data for a sequence or a selection within it, from the sequence
 * editor's selection and sequence-name menus, running LocalBlastAlgo. Both setContext methods pass
 * the sequence to a BlastAlgoSelectionActionData through setSequence and show the returned
 * description as the tooltip. They pass true for a feature selection and false for a whole
 * sequence. That data object then supplies the input objects and the extra history information
 * when the action runs, and cleanup clears it.
 */
package com.zalvevio.progene.blast3.action;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.SequenceTypeFeatureAction;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.SequenceTypeNameAction;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.util.FeatureInfo;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.plugins.blast.algo.LocalBlastAlgo;
import com.zalvevio.plugins.editors.graphics.newsequence.actions.SequenceClusterNameActionGroup;

public class LocalBlastAlgoSelectionAction extends AbstractLocalBlastAlgoAction implements SequenceTypeFeatureAction, SequenceTypeNameAction {

    
    private static final long serialVersionUID = 1L;
    
    /**
     * Protected, so subclasses can reach the stored context; each action instance holds its own.
     */
    protected BlastAlgoSelectionActionData data = new BlastAlgoSelectionActionData();
    
    public LocalBlastAlgoSelectionAction() {
    }

    @Override
    public String getClassKey() {
        return "localblastalgoselectionaction";
    }

    @Override
    protected void addToActionGroup() {
        // All three groups must already exist, because there are no null checks.
        manager.getActionManager().findActionGroup("BlastSelectionAnalysisActionGroup").addAction(this);
        manager.getActionManager().findActionGroup("SequenceClusterSelectionBlastActionGroup").addAction(this);
        manager.getActionManager().findActionGroup(SequenceClusterNameActionGroup.SELECTED_SEQUENCE).addAction(this);
    }

    @Override
    protected void addAdditionalInformationToHistoryEntry(HistoryEntry historyEntry) {
        data.addAdditionalInformationToHistoryEntry(historyEntry);
    }

    @Override
    public Algo createAlgo() {
        return new LocalBlastAlgo(getManager());
    }
        
    @Override
    protected ClcObject[] getInputObjectsFromAction() {
        return data.getInputObjects();
    }
    
    @Override
    public MultiSelectRestrictor createRestrictor(AlgoAction.WarningReceptor warningReceptor) {
        return null;
    }

    @Override
    public String getName() {
        return "BLAST Selection against Local Data";
    }

    @Override
    public ClcIcon createIcon() {
        return super.createIcon("actions/blast");
    }
    
    @Override
    public int getPreferredMenuLocation() {
        // One place after the NCBI selection action's 11.
        return 12;
    }
        
    @Override
    public void setContext(SequenceTypeEditor ed, Sequence seq, FeatureInfo featureInfo) {
        // Goes through the overridable setSequence, so a subclass override applies to both context
        // calls.
        String description = setSequence(this, seq, true);
        putValue(SHORT_DESCRIPTION, description);
    }
    
    @Override
    public void cleanup() {
        data.cleanup();
    }
    
    @Override
    public void setContext(SequenceTypeEditor ed, Sequence seq) {
        // The whole-sequence variant shows the returned description as the tooltip too.
        putValue(SHORT_DESCRIPTION, setSequence(this, seq, false));
    }

    /**
     * Returns the description rather than setting it, which leaves the tooltip to the callers.
     */
    protected String setSequence(ClcAction action, Sequence seq, boolean isSelection) {
        return data.setSequence(action, seq, isSelection);
    }

}
