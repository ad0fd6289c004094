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
import com.zalvevio.progene.algorithms.chargegraph.ChargeGraphAlgorithm;

import javax.swing.Action;
import java.awt.event.KeyEvent;

/**
 * Action to create a Protein charge plot.
 */
public class ChargeGraphAction extends AlgorithmAction {
    /**
     * Serial version UID
     */
    private static final long serialVersionUID = -2166690373549094104L;
    /**
     * The plugin group this progene belongs to.
     */
    public static final String PLUGIN_GROUP = Constants.PLUGIN_GROUP;
    /**
     * The unique ID of the chargegraphaction.
     */
    public static final String ID = "progene.chargegraphaction";

    /**
     * Action initializer
     *
     * @param manager a pointer to the work bench
     */
    public void init(WorkbenchManager manager) {
        // super.init must run first, before the action registers itself with a group.
        super.init(manager);
        // Enabled explicitly here, unlike the other actions in this package.
        setEnabled(true);
        putValue(Action.MNEMONIC_KEY, KeyEvent.VK_C);
        ActionGroup g = manager.getActionManager().findActionGroup(PublicActionGroupKeys.
                PROTEIN_ANALYSIS_ACTIONGROUP_KEY);
        // If the protein analysis group is not found, the action is initialized but not added to
        // any group.
        if (g != null) {
            g.addAction(this);
        }
    }

    /**
     * Algorithm construction
     *
     * @return Algorithm object
     */
    protected GuiAlgorithm createAlgorithm() {
        // Uses the manager field, where the sequence actions call getManager().
        return new ChargeGraphAlgorithm(manager);
    }

    /**
     * Instantiate a {@link MultiSelectClassRestrictor}.
     */
    protected MultiSelectRestrictor createRestrictor(AlgorithmState state) {
        // Accepts only protein sequences and protein sequence lists. Unlike the sequence actions,
        // no size or count limit applies.
        return new MultiSelectClassRestrictor(new Class[] {ProteinSequence.class, ProteinSequenceList.class},
                "Select a protein");
    }

    /**
     * Returns the help property ID.
     *
     * @return String
     */
    protected String getHelpPropertyID() {
        return "ChargeGraphAction";
    }

    /**
     * No setup necessary
     *
     * @param editor Editor
     */
    protected void setupEditor(Editor editor) {
    }

    /**
     * Returns the message shown when no plots were made.
     *
     * @param object sequence object
     * @return 'no plots made'
     */
    protected String getNotModifiedMessage(ClcObject object) {
        // Message shown for an input the algorithm leaves unchanged.
        return "No plots made";
    }

    /**
     * {@inheritDoc}
     */
    public String getName() {
        return "Create Protein Charge Plot";
    }

    /**
     * {@inheritDoc}
     */
    public String[] getToolTipHtmlParagraphs() {
        // Each array entry becomes one paragraph of the tooltip.
        return new String[]{"Create a graph of the electric charge",
                            "of a protein as a function of pH"};
    }

    /**
     * Return the version of the algorithm action
     *
     * @return the version
     */
    public double getVersion() {
        return 1;
    }

    /**
     * Return a string specifying the class type
     *
     * @return string.
     */
    public String getClassKey() {
        return "progene.chargegraphaction2";
    }

    /**
     * Return the preferred menu location
     *
     * @return location
     */
    public int getPreferredMenuLocation() {
        // Position 1 within the protein analysis group.
        return 1;
    }

    /**
     * Set an icon
     *
     * @return DefaultClcIcon
     */
    public ClcIcon createIcon() {
        return new DefaultClcIcon("actions/protein_charge");
    }
}
