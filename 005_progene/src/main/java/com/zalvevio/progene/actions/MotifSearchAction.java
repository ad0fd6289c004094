/*
 * Toolbox action for the motif search. addToActionGroup places it in the sequence analysis group
 * with mnemonic M, and createAlgo returns a MotifSearchAlgo bound to the manager. getFirstStep and
 * getAlgoSaveWizardStepModel both wrap the given AlgoParameters in MotifSearchParameters and build
 * the default parameter and save steps from its key checker and key objects. createRestrictor
 * limits input to sequences and sequence lists of one type and checks sizes as each object is
 * added.
 */
package com.zalvevio.progene.actions;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.selection.SelectionAddConstraint;
import com.zalvevio.api.clc.gui.wizard.WizardFacade;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.actions.publickeys.PublicActionKeys;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.RemoteAlgoAction;
import com.zalvevio.api.free.algorithm.wizard.AlgoSaveWizardStepModel;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.components.RestrictorHelper;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.progene.base.algo.motif.MotifSearchParameters;
import com.zalvevio.progene.base.algo.motif.MotifSearchAlgo;

import java.awt.event.KeyEvent;

import javax.swing.Action;

/**
 * Search for a particular motif
 */
public class MotifSearchAction extends RemoteAlgoAction {

    private static final long serialVersionUID = -1611865266337417393L;
    public static final String PLUGIN_GROUP = "progene";
    /**
     * Sequence length above which adding a sequence shows a slowness warning; the sequence is
     * still accepted.
     */
    protected static final int UPPER_LIMIT = 1000000;

    @Override
    public String getClassKey() {
        return PublicActionKeys.MOTIF_SEARCH;
    }

    @Override
    protected void addToActionGroup() {
    	this.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_M);
        ActionGroup ag = manager.getActionManager().findActionGroup(PublicActionGroupKeys.SEQUENCE_ANALYSIS_ACTIONGROUP_KEY);
        // If the sequence analysis group is absent, the action is simply not added to any group.
        if (ag != null) {
            ag.addAction(this);
        }
    }

    @Override
    public Algo createAlgo() {
        return new MotifSearchAlgo(getManager());
    }

    @Override
    public MultiSelectRestrictor createRestrictor(final AlgoAction.WarningReceptor warningReceptor) {
    	return new MultiSelectClassRestrictor(new Class<?>[]{Sequence.class, SequenceList.class}, "Select one or more sequences of same type") {
    		
    		@Override
    		public boolean canAddObject(ClcObject[] currentSelectedObjects, ClcObject candidateObject) {
    			// The base check runs first, which rejects wrong classes and mixed types before
    			// any counting.
    			if (!super.canAddObject(currentSelectedObjects, candidateObject)) {
    				return false;
    			}
    			// Check sequence/list count and warn against large number of characters
    			long totalSequenceCount = RestrictorHelper.getTotalNumberOfSequences(currentSelectedObjects, candidateObject);
    			// This is a hard limit. For example, lists that already hold 99990 sequences plus
    			// a candidate list of 20 give 100010, so the candidate is refused with a warning.
    			if (totalSequenceCount > 100000) {
    				warningReceptor.showAddingWarning("Maximum 100000 sequences allowed.");
    				return false;
    			}
    			// Length is checked only for single sequences, and exceeding UPPER_LIMIT only
    			// warns, since the method still returns true.
    			if (candidateObject instanceof Sequence) {
    				Sequence seq = (Sequence) candidateObject;
					if (seq.getLength() > UPPER_LIMIT) {
    					warningReceptor.showAddingWarning("Finding motifs in the selected sequences may take a long time.");
    				}
    			}
    			return true;
            }

			@Override
			public boolean verifySelection(ClcObject[] objs) {
				// Any selection with at least one object is valid; null or empty selections are
				// rejected.
				if (objs == null || objs.length < 1) {
					return false;
				}
				return true;
			}
    	}.allowAddWhen(SelectionAddConstraint.UNIQUE_TYPE);
    }

    @Override
    public String getName() {
        return "Motif Search";
    }

    @Override
    protected String getHelpPropertyID() {
        return "PatternSearchAction";
    }
    
    @Override
    public String getToolTip() {
        return "<html>Search sequences for motifs (known sequence patterns) "
                + "<br>using simple motifs, regular expressions or a list of motifs"
                + "</html>";
    }

    @Override
    public int getPreferredMenuLocation() {
        return 40;
    }

    @Override
    public ClcIcon createIcon() {
        return super.createIcon("actions/motif_search");
    }

    @Override
    public ClcWizardStepModel getFirstStep(AlgoParameters parameters, ClcWizardStepModel nextStep) {
        MotifSearchParameters p = new MotifSearchParameters(parameters);
        return WizardFacade.getInstance().createDefaultParameterSteps(p.createKeyChecker(getManager()), p.getKeyObjects(), nextStep);
    }

    @Override
    protected AlgoSaveWizardStepModel getAlgoSaveWizardStepModel(AlgoParameters parameters) {
        MotifSearchParameters p = new MotifSearchParameters(parameters);
        return WizardFacade.getInstance().createDefaultSaveStepModel(p.createKeyChecker(getManager()), p.getKeyObjects());
    }
}
