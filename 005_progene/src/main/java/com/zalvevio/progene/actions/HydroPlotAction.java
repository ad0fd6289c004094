package com.zalvevio.progene.actions;

import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.algorithms.framework.AlgorithmAction;
import com.zalvevio.api.free.algorithms.framework.GuiAlgorithm;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.ProteinSequenceList;
import com.zalvevio.api.free.editors.framework.Editor;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.Constants;
import com.zalvevio.progene.algorithms.HydroPlotAlgorithm;

import javax.swing.Action;
import java.awt.event.KeyEvent;

/**
 * Action to create a protein hydrophobicity plot.
 */
public class HydroPlotAction extends AlgorithmAction {
    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 6395909398355296626L;

    /**
     * The plugin group this progene belongs to.
     */
    public static final String PLUGIN_GROUP = Constants.PLUGIN_GROUP;

    /**
     * The key identifying this class (and thus this algorithm).
     */
    public static final String ID = "progene.hydroplotaction2";


    /**
     * Action initializer.
     *
     * @param manager a pointer to the workbench.
     */
    public void init(WorkbenchManager manager) {
        // super.init must run first, before the action registers itself with a group.
        super.init(manager);
        putValue(Action.MNEMONIC_KEY, KeyEvent.VK_H);
        ActionGroup g = manager.getActionManager().findActionGroup(PublicActionGroupKeys.
                PROTEIN_ANALYSIS_ACTIONGROUP_KEY);
        // If the protein analysis group is not found, the action is initialized but not added to
        // any group.
        if (g != null) {
            g.addAction(this);
        }
    }

    /**
     * Algorithm construction.
     *
     * @return Algorithm object
     */
    protected GuiAlgorithm createAlgorithm() {
        // Uses the manager field, where the sequence actions call getManager().
        return new HydroPlotAlgorithm(manager);
    }

    /**
     * Instantiate a {@link MultiSelectClassRestrictor}.
     */
    protected MultiSelectRestrictor createRestrictor(AlgorithmState state) {
        // Accepts only protein sequences and protein sequence lists, with no size or count limit.
        return new MultiSelectClassRestrictor(new Class[] {ProteinSequence.class, ProteinSequenceList.class},
                "Select protein sequences");
    }

    /**
     * Returns the help property ID.
     *
     * @return String
     */
    protected String getHelpPropertyID() {
        return "HydroPlotAction";
    }

    /**
     * No setup necessary
     *
     * @param editor Editor
     */
    protected void setupEditor(Editor editor) {
    }

    /**
     * Returns 'null'.
     *
     * @param object sequence object
     * @return 'null'
     */
    protected String getNotModifiedMessage(ClcObject object) {
        // Null means no per-object message is shown.
        return null;
    }

    /**
     * Returns 'Create Hydrophobicity Plot'.
     *
     * @return Action name
     */
    public String getName() {
        return "Create Hydrophobicity Plot";
    }

    /**
     * Identifies the output of the algorithm.
     *
     * @return the action
     */
    public String[] getToolTipHtmlParagraphs() {
        // Each array entry becomes one tooltip paragraph. The last two mention the side-panel
        // graph in the sequence view.
        return new String[]{"Plot the predicted local hydrophobicity of a protein.",
                "A hydrophobicity graph can also be shown in the normal",
                "sequence view, using the Side Panel."};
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
        // Same value as ID, written out again, so the two must be changed together.
        return "progene.hydroplotaction2";
    }

    /**
     * Preferred menu location
     *
     * @return menu location
     */
    public int getPreferredMenuLocation() {
        // Position 20, the same value ComplexityPlotAction uses in the sequence group.
        return 20;
    }

    /**
     * Set an icon
     *
     * @return DefaultClcIcon
     */
    public ClcIcon createIcon() {
        return new DefaultClcIcon("actions/" + "graph");
    }
}
