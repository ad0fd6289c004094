/*
 * Runs pairwise comparison on the current selection of an alignment open in an alignment editor.
 * The editor calls setContext, which stores that editor's alignment in a field and enables the
 * action only when the selection region is non-empty. createAlgorithm later passes the stored
 * alignment to PairwiseComparisonAlgorithm, and cleanup clears it. init registers the action in
 * the alignment selection analysis group, while initNoRegister sets it up without joining any
 * group. createRestrictor returns null, so the input is the stored alignment rather than a dialog
 * selection.
 */
package com.zalvevio.progene.actions.pairwisecomparison;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.AlignmentEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.SequenceTypeFeatureAction;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.util.FeatureInfo;
import com.zalvevio.api.free.algorithms.framework.AlgorithmAction;
import com.zalvevio.api.free.algorithms.framework.GuiAlgorithm;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.AlignmentSelection;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.editors.framework.Editor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.algorithms.pairwisecomparison.PairwiseComparisonAlgorithm;

import javax.swing.Action;

public final class PairwiseComparisonOnSelectionAction extends AlgorithmAction implements SequenceTypeFeatureAction
{

    private static final long serialVersionUID = -8473607599351246533L;
    public static final String PLUGIN_GROUP = "progene";
    /**
     * Holds the alignment from the most recent setContext call. It is null before the first call
     * and after cleanup, and createAlgorithm then passes null on.
     */
    private Alignment alignment;

    @Override
    public void init(WorkbenchManager manager) {
        super.init(manager);
        // The group is looked up by a string literal instead of a group-key constant.
        manager.getActionManager().findActionGroup("AlignmentSelectionAnalysisActionGroup").addAction(this);
    }

    /**
     * Use only if no register with workbench wanted
     */
    public void initNoRegister(WorkbenchManager manager) {
        // Does the same setup as init but skips the group registration, so the action does not
        // show up in the alignment selection menu.
        super.init(manager);
    }

    protected GuiAlgorithm createAlgorithm() {
        // Reads the field when the algorithm is created, so setContext must run first for the
        // algorithm to receive the editor's alignment.
        return new PairwiseComparisonAlgorithm(getManager(), alignment, true);
    }

    protected MultiSelectRestrictor createRestrictor(AlgorithmAction.AlgorithmState state) {
        return null;
    }

    protected String getHelpPropertyID() {
        return "PairwiseComparisonOnSelectionAction";
    }

    protected void setupEditor(Editor editor) {
        return;
    }

    protected String getNotModifiedMessage(ClcObject object) {
        return null;
    }

    /**
     * The name of this action is the title of this step in the CLC
     * Workbench menus, toolbars and dialogs.
     */
    @Override
    public String getName() {
        return "Create Pairwise Comparison";
    }

    public int getPreferredMenuLocation() {
        return 75;
    }

    public double getVersion() {
        return 1.0;
    }

    @Override
    public String getClassKey() {
        return "PairwiseComparisonOnSelectionAction";
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Drops the reference so the action no longer holds the alignment once it has been cleaned
        // up.
        alignment = null;
    }

    public void setContext(SequenceTypeEditor editor, Sequence sequence, FeatureInfo featureInfo) {
        // The cast requires the editor to be an AlignmentEditor; any other SequenceTypeEditor
        // throws ClassCastException.
        alignment = ((AlignmentEditor) editor).getEditorModel().getAlignment();
        AlignmentSelection selection = alignment.getSelection();
        Region region = selection.getRegion();
        // Both a missing region and a zero-size region count as empty. The short description then
        // tells the user why the action is disabled.
        if (region == null || region.getSize() == 0) {
            putValue(Action.SHORT_DESCRIPTION, "Cannot create pairwise comparson on empty alignment selection");
            setEnabled(false);
        } else {
            // Clears the earlier message so it does not linger once the selection becomes
            // non-empty.
            putValue(Action.SHORT_DESCRIPTION, null);
            setEnabled(true);
        }
    }

    public ClcIcon createIcon() {
        return new DefaultClcIcon("actions/pairwise_comparison");
    }
}
