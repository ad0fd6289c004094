package com.zalvevio.progene.actions;

import com.zalvevio.api.base.algorithm.selection.SelectionAddConstraint;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.algorithms.framework.AlgorithmAction;
import com.zalvevio.api.free.algorithms.framework.GuiAlgorithm;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.editors.framework.Editor;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.Constants;
import com.zalvevio.progene.algorithms.dotplot.DotPlotAlgorithm;

import javax.swing.Action;
import java.awt.event.KeyEvent;

/**
 * This class implements the action of selecting a Dot Plot algorithm from the
 * list of available algorithms.
 */
public class DotPlotAction extends AlgorithmAction {

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = -3231232324260376853L;
    /**
     * The plugin group this progene belongs to.
     */
    public static final String PLUGIN_GROUP = Constants.PLUGIN_GROUP;

    /**
     * Initializes the dot plot action
     *
     * @param manager work bench
     */
    public void init(WorkbenchManager manager) {
        super.init(manager);
        putValue(Action.MNEMONIC_KEY, KeyEvent.VK_D);
        manager.getActionManager().findActionGroup(PublicActionGroupKeys.SEQUENCE_ANALYSIS_ACTIONGROUP_KEY).
                addAction(this);
    }

    /**
     * Creates the algorithm object
     *
     * @return algorithm
     */
    protected GuiAlgorithm createAlgorithm() {
        return new DotPlotAlgorithm(getManager());
    }

    /**
     * Creates a restrictor
     *
     * @see MultiSelectRestrictor
     * @see SelectionAddConstraint
     * @return restrictor
     */
    protected MultiSelectRestrictor createRestrictor(AlgorithmState state) {
        // Allows at most two sequences, and UNIQUE_TYPE makes both of the same type.
        return new MultiSelectClassRestrictor(new Class[] {Sequence.class}, "Select one or two sequences of same type") {
            @Override
            public boolean canAddObject(ClcObject[] currentSelectedObjects, ClcObject candidateObject) {
                // The class check runs first, so the Sequence casts below only ever see sequences.
                if (!super.canAddObject(currentSelectedObjects, candidateObject)) {
                    return false;
                }
                // A third sequence is always refused.
                if ((currentSelectedObjects != null) && (currentSelectedObjects.length == 2)) {
                    return false;
                }
                Sequence seq = (Sequence) candidateObject;
                // Estimates the combined size. With one sequence already selected, its length is
                // added. Otherwise, including a null selection, the candidate length is doubled.
                // For example, a 9000 candidate alone gives 18000 and warns, while 9000 plus 5000
                // gives 14000 and does not.
                int len = seq.getLength();
                if ((currentSelectedObjects != null) && (currentSelectedObjects.length == 1)) {
                    len += ((Sequence) currentSelectedObjects[0]).getLength();
                } else {
                    len *= 2;
                }
                // This is only a warning; the sequence is still accepted below.
                if (len > 16000) {
                    showAddingWarning(state, "Dot plot of the selected sequences may take a long time.");
                }
                return true;
            }

            @Override
            public boolean verifySelection(ClcObject[] objs) {
                // Valid with one or two sequences; a null or empty selection cannot run.
                return (objs != null) && (objs.length >= 1) && (objs.length <= 2);
            }
        }.allowAddWhen(SelectionAddConstraint.UNIQUE_TYPE);
    }

    /**
     * This method provides the relevant help property key.
     *
     * @return the help property key
     */
    protected String getHelpPropertyID() {
        return "Dotplotaction";
    }

    /**
     * There are currently no special requirements for the setup of the editor.
     *
     * @param editor the editor, null is allowed.
     */
    protected void setupEditor(Editor editor) {
    }

    /**
     * Returns a lengthy message for each object for which the algorithm was not performed,
     * or null, if no such message needs to be shown to the user.
     *
     * @param triedObject original object for which the algorithm was not applicable
     * @return the lengthy message for showing to the user, if any.
     */
    protected String getNotModifiedMessage(ClcObject triedObject) {
        // Null means no per-object message is shown.
        return null;
    }

    /**
     * Returns the name of the action.
     *
     * @return 'Create Dot Plot'
     */
    public String getName() {
        return "Create Dot Plot";
    }

    /**
     * Returns a description of the algorithms function, used as a tooltip
     * on the action.
     *
     * @return the action
     */
    public String getToolTip() {
        return "Create a dot plot based on one or two sequences";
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

        // Fixed literal that identifies this class, unrelated to the help ID or the name.
        return "DotplotAction3";
    }

    /**
     * Provides the number at which the Dot Plot action will be shown on a menu.
     *
     * @return 15
     */
    public int getPreferredMenuLocation() {
        // Position 15 within the sequence analysis group.
        return 15;
    }

    /**
     * Creates the icon for the action.
     *
     * @return the icon.
     */
    public ClcIcon createIcon() {
        return new DefaultClcIcon("actions/" + "dotplot");
    }

}
