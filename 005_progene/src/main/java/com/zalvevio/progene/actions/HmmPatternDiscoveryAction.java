package com.zalvevio.progene.actions;

import com.zalvevio.api.base.algorithm.selection.SelectionAddConstraint;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditorModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.sidepanel.FeatureShowModel;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.algorithms.framework.AlgorithmAction;
import com.zalvevio.api.free.algorithms.framework.GuiAlgorithm;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.FeatureTypes;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.editors.framework.Editor;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.components.RestrictorHelper;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.Constants;
import com.zalvevio.progene.algorithms.patternDiscovery.PatternDiscoveryAlgorithm;

import javax.swing.Action;
import java.awt.event.KeyEvent;

/**
 * Class to discover patterns
 */
public class HmmPatternDiscoveryAction extends AlgorithmAction {

    /**
     * Serial UID
     */
    private static final long serialVersionUID = -4854236796040252847L;
    /**
     * The plugin group this progene belongs to.
     */
    public static final String PLUGIN_GROUP = Constants.PLUGIN_GROUP;
    /**
     * Sequence length above which a warning about a long running time is shown.
     */
    protected static final int UPPER_LIMIT = 10000;

    /**
     * Initializes the HmmPatternDiscoveryAction action
     *
     * @param manager the manager of the workbench
     */
    public void init(WorkbenchManager manager) {
        // super.init must run before the action registers itself with a group.
        super.init(manager);
        putValue(Action.MNEMONIC_KEY, KeyEvent.VK_P);
        // Requires the sequence analysis group to be registered, because the lookup result is used
        // without a null check.
        manager.getActionManager().findActionGroup(PublicActionGroupKeys.SEQUENCE_ANALYSIS_ACTIONGROUP_KEY).
                addAction(this);
    }


    /**
     * Create algorithm object
     *
     * @return algorithm object
     */
    protected GuiAlgorithm createAlgorithm() {
        return new PatternDiscoveryAlgorithm(getManager());
    }

    /**
     * Create an instance of a {@link MultiSelectRestrictor}
     *
     * @return Restrictor
     */
    protected MultiSelectRestrictor createRestrictor(AlgorithmState state) {
        // Sequences and sequence lists, all of one type because of the UNIQUE_TYPE constraint
        // below.
        return new MultiSelectClassRestrictor(new Class[] {Sequence.class, SequenceList.class}, "Select one or more "
                + "sequences of same type") {

            public boolean canAddObject(ClcObject[] currentSelectedObjects, ClcObject candidateObject) {
                // The class check runs before the count limit here, so a candidate of the wrong
                // type is refused without any warning.
                if (!super.canAddObject(currentSelectedObjects, candidateObject)) {
                    return false;
                }
                // Counts the sequences in the current selection plus the candidate. Above 100000,
                // the candidate is refused.
                long totalSequenceCount = RestrictorHelper.getTotalNumberOfSequences(currentSelectedObjects,
                        candidateObject);
                if (totalSequenceCount > 100000L) {
                    showAddingWarning(state, "Sequences are too large or too many.");
                    return false;
                }
                // The length warning applies only to single sequences; lists are bounded by the
                // sequence count alone.
                if (candidateObject instanceof Sequence) {
                    Sequence seq = (Sequence) candidateObject;
                    int len = seq.getLength();
                    // Checks only the candidate's own length, not the combined length. A
                    // 12000-residue sequence warns but is still added.
                    if (len > UPPER_LIMIT) {
                        showAddingWarning(state, "Discovering patterns in the selected sequences may take a "
                                + "long time.");
                    }
                }
                return true;
            }

            public boolean verifySelection(ClcObject[] objs) {
                // Any non-empty selection is valid; there is no upper bound on the number of
                // objects.
                return (objs != null) && (objs.length >= 1);
            }
        }.allowAddWhen(SelectionAddConstraint.UNIQUE_TYPE);
    }

    /**
     * Identification of action
     *
     * @return String
     */
    protected String getHelpPropertyID() {
        return "HmmPatternSearchAction";
    }

    /**
     * Shows region features in sequence editors.
     */
    protected void setupEditor(Editor editor) {
        // Editors of other kinds are left unchanged.
        if (editor instanceof SequenceTypeEditor) {
            SequenceTypeEditorModel editorModel = ((SequenceTypeEditor) editor).getEditorModel();
            // Turns on feature display as a whole and REGION features specifically. Both settings
            // are needed for regions to be drawn.
            editorModel.getFeatureLayoutModel().setShowFeatures(true);
            FeatureShowModel fsm = editorModel.
                    getFeatureShowModel();
            fsm.setShouldShow(FeatureTypes.REGION, true);
        }
    }

    /**
     * Returns the message shown when no patterns were discovered.
     *
     * @param object data object
     * @return message
     */
    protected String getNotModifiedMessage(ClcObject object) {
        // object must be non-null, because its name is embedded in the message.
        return "No patterns discovered for " + object.getName();
    }

    /**
     * Returns 'Pattern Discovery'.
     *
     * @return Action name
     */
    public String getName() {
        return "Pattern Discovery";
    }

    /**
     * Identifies the tool used.
     *
     * @return 'Discover unknown patterns in one sequence or across multiple sequences'
     */
    public String getToolTip() {
        return "Discover unknown patterns in one sequence or across multiple sequences";
    }

    /**
     * Indicates the version of this algorithm.
     *
     * @return the version.
     */
    public double getVersion() {
        return 1;
    }

    /**
     * Provides a classkey identifying this class.
     *
     * @return the class key.
     */
    public String getClassKey() {
        return "HmmPatternDiscoveryAction";
    }

    /**
     * Preferred menu location
     *
     * @return menu location
     */
    public int getPreferredMenuLocation() {
        return 35;
    }

    /**
     * Set an icon
     *
     * @return DefaultClcIcon
     */
    public ClcIcon createIcon() {
        // Icon resource path, built by joining the folder and the name.
        return new DefaultClcIcon("actions/" + "pattern_discovery");
    }
}
