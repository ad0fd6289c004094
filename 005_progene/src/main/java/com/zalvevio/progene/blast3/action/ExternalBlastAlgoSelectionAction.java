/*
 * Offers BLAST against NCBI for a sequence or a selection within it, from the sequence editor's
 * selection and sequence-name menus. The editor hands over its context through one of the two
 * setContext methods. Each stores the sequence in a BlastAlgoSelectionActionData and puts the
 * description it returns into the tooltip. When the action runs, its input objects and the extra
 * history information come from that same data object, and cleanup clears it. The algorithm is an
 * ExternalBlastAlgo, as in ExternalBlastAlgoAction.
 */
package com.zalvevio.progene.blast3.action;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.clc.actions.ActionsKeys;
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
import com.zalvevio.plugins.blast.algo.ExternalBlastAlgo;
import com.zalvevio.plugins.editors.graphics.newsequence.actions.SequenceClusterNameActionGroup;

public class ExternalBlastAlgoSelectionAction extends AbstractExternalBlastAlgoAction implements SequenceTypeFeatureAction, SequenceTypeNameAction {

    
    private static final long serialVersionUID = 1L;

    /**
     * Holds the context of the latest setContext call for this action instance.
     * getInputObjectsFromAction, the history entry and cleanup all read or reset it.
     */
    private BlastAlgoSelectionActionData data = new BlastAlgoSelectionActionData();
    
    public ExternalBlastAlgoSelectionAction() {    
    }

    @Override
    public String getClassKey() {
        return ActionsKeys.EXTERNAL_BLAST_ALGOACTION_SELECTION;
    }

    @Override
    protected void addToActionGroup() {
        // There are no null checks here, so all three groups must already exist when this runs.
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
        return new ExternalBlastAlgo(getManager());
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
        return "BLAST Selection against NCBI";
    }

    @Override
    public ClcIcon createIcon() {
        return super.createIcon("actions/blast_ncbi_action");
    }

    @Override
    public int getPreferredMenuLocation() {
        // The value is 11 here and 12 in LocalBlastAlgoSelectionAction, giving the two selection
        // actions distinct menu positions.
        return 11;
    }  

    @Override
    public void setContext(SequenceTypeEditor ed, Sequence seq, FeatureInfo featureInfo) {
    	// A feature context counts as a selection, so true is passed. This call goes to data
    	// directly rather than through the setSequence method below.
    	String description = data.setSequence(this, seq, true);
        putValue(SHORT_DESCRIPTION, description);
    }
    
    @Override
    public void cleanup() {
        data.cleanup();
    }
        
    @Override
    public void setContext(SequenceTypeEditor ed, Sequence seq) {
        // The whole-sequence variant shows the description returned by data as the tooltip.
        setSequence(this, seq, false);
    }
    
    /**
     * Stores the context in data and shows the description that data returns as the tooltip.
     */
    protected void setSequence(ClcAction action, Sequence seq, boolean isSelection) {
        putValue(SHORT_DESCRIPTION, data.setSequence(action, seq, isSelection));
    }
}
