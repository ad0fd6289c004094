/*
 * Places the "Find and Model Structure" action in the protein analysis menu but not the toolbar,
 * and runs FindStructureAlgo on one or more selected protein sequences. Loading the class also
 * registers FindStructureBlastResultHandler with ClcTable, so table cells holding
 * FindStructureResult objects get that handler's HTML link and hyperlink behaviour. Log history
 * entries also record the objects the algorithm referred to. The wizard ends with a save step
 * built directly from the parameters.
 */
package com.zalvevio.progene.actions.structureprediction;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.AlgoHistoryTools;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.clc.actions.ActionsKeys;
import com.zalvevio.api.clc.gui.wizard.WizardFacade;
import com.zalvevio.api.clc.gui.wizard.WizardSaveStepBuilder;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.RemoteAlgoAction;
import com.zalvevio.api.free.algorithm.wizard.AlgoSaveWizardStepModel;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.batch.AlgoLog;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.gui.components.ClcTable;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.progene.base.algo.structureprediction.FindStructureAlgo;
import com.zalvevio.progene.base.algo.structureprediction.FindStructureResult;

/**
 * Action for finding a 3D structure for protein sequences.
 *
 */

public class FindStructureAction extends RemoteAlgoAction {
    static {
        // A static initializer runs once, when the class is initialized, so the handler is
        // registered one time per class load rather than once per action instance.
        ClcTable.registerCustomHtmlHandler(FindStructureResult.class, new FindStructureBlastResultHandler());
    }

    public static final String PLUGIN_GROUP = "progene";

    private static final long serialVersionUID = 1L;

    @Override
    public Algo createAlgo() {
        return new FindStructureAlgo(getManager());
    }

    /**
     * Both flags are final, so subclasses cannot move this action onto the toolbar or out of the
     * menu.
     */
    public final boolean isInMenu() {
        return true;
    }

    public final boolean isInToolBar() {
        return false;
    }

    protected void addToActionGroup() {
        manager.getActionManager().findActionGroup(PublicActionGroupKeys.PROTEIN_ANALYSIS_ACTIONGROUP_KEY).addAction(this);
    }

    protected String getHelpPropertyID() {
        return "Find_structure";
    }

    @Override
    public String getName() {
        return "Find and Model Structure";
    }

    public double getVersion() {
        return 1.0;
    }

    @Override
    public String getClassKey() {
        return ActionsKeys.FIND_STRUCTURE_ACTIONKEY;
    }

    public int getPreferredMenuLocation() {
        return 33;
    }

    @Override
    public ClcIcon createIcon() {
        return super.createIcon("actions/3dfromsequence");
    }

    @Override
    public String getToolTip() {
        return "Find a 3D structure for a given protein sequence.";
    }

    protected final HistoryEntry getLogHistoryEntry(AlgoLog algoLog, Algo algo) {
        // The history entry is built from the algorithm log and the algorithm, and it also records
        // the objects the algorithm referred to.
        return AlgoHistoryTools.createAlgoHistoryEntryWithReferredObjects(algoLog, algo);
    }

    /**
     * Creates a restrictor accepting protein sequences.
     */
    public MultiSelectRestrictor createRestrictor(AlgoAction.WarningReceptor warningReceptor) {
        // The restrictor accepts ProteinSequence objects, and the prompt asks for one or more of
        // them. The anonymous override returns false whenever the class check does and true
        // otherwise, so it adds no rule of its own.
        return new MultiSelectClassRestrictor(new Class[]{ProteinSequence.class}, "Select one or more protein sequences") {
            @Override
            public boolean canAddObject(ClcObject[] currentSelectedObjects, ClcObject candidateObject) {
                if (!super.canAddObject(currentSelectedObjects, candidateObject)) {
                    return false;
                }
                return true;
            }
        };
    }

    protected AlgoSaveWizardStepModel getAlgoSaveWizardStepModel(AlgoParameters parameters) {
        WizardFacade wf = WizardFacade.getInstance();
        // The save step builder gets the parameters and an empty string array, and it is finished
        // at once with no further setup.
        WizardSaveStepBuilder builder = wf.createSaveStepBuilder(parameters, new String[0]);
        return builder.finish();
    }
}
