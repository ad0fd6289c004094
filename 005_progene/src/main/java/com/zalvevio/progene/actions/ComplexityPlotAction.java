package com.zalvevio.progene.actions;

import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.algorithms.framework.AlgorithmAction;
import com.zalvevio.api.free.algorithms.framework.GuiAlgorithm;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceCluster;
import com.zalvevio.api.free.editors.framework.Editor;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.components.RestrictorHelper;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.Constants;
import com.zalvevio.progene.algorithms.ComplexityPlotAlgorithm;

import javax.swing.Action;
import java.awt.event.KeyEvent;

/**
 * Action for a local complexity plot of sequences, lists, alignments or clusters, limited to
 * 100000 sequences in total.
 */
public class ComplexityPlotAction extends AlgorithmAction {
    private static final long serialVersionUID = -5507731335243357497L;
    public static final String ID = "progene.complexityplotaction2";
    public static final String PLUGIN_GROUP = Constants.PLUGIN_GROUP;

    public void init(WorkbenchManager manager) {
        super.init(manager);
        putValue(Action.MNEMONIC_KEY, KeyEvent.VK_C);
        // Requires the sequence analysis group to be registered, because the lookup result is used
        // without a null check.
        manager.getActionManager().findActionGroup(PublicActionGroupKeys.SEQUENCE_ANALYSIS_ACTIONGROUP_KEY).
                addAction(this);
    }

    protected GuiAlgorithm createAlgorithm() {
        return new ComplexityPlotAlgorithm(getManager());
    }

    protected MultiSelectRestrictor createRestrictor(AlgorithmState state) {
        return new MultiSelectClassRestrictor(new Class[] {Sequence.class, SequenceList.class, Alignment.class,
                SequenceCluster.class}, "Select sequences") {
            public boolean canAddObject(ClcObject[] currentSelectedObjects, ClcObject candidateObject) {
                // Counts the sequences in the current selection plus the candidate, so lists,
                // alignments and clusters count by their members.
                long totalSequenceCount = RestrictorHelper.getTotalNumberOfSequences(currentSelectedObjects,
                        candidateObject);
                // The limit is checked before the class restriction, so this warning can appear
                // even for a candidate of another type. The candidate is refused, not just warned
                // about.
                if (totalSequenceCount > 100000L) {
                    showAddingWarning(state, "Sequences are too large or too many.");
                    return false;
                }
                return super.canAddObject(currentSelectedObjects, candidateObject);
            }
        };
    }

    protected String getHelpPropertyID() {
        return "ComplexityPlotAction";
    }

    protected void setupEditor(Editor editor) {
    }

    protected String getNotModifiedMessage(ClcObject object) {
        // Null means no per-object message is shown.
        return null;
    }

    public String getName() {
        return "Create Complexity Plot";
    }

    public String getToolTip() {
        return "Create a plot of the local complexity in a sequence";
    }

    public double getVersion() {
        return 1;
    }

    public String getClassKey() {
        return ID;
    }

    public int getPreferredMenuLocation() {
        // Position 20, the same value HydroPlotAction uses in the protein group.
        return 20;
    }

    public ClcIcon createIcon() {
        // Shares the graph icon with HydroPlotAction.
        return new DefaultClcIcon("actions/" + "graph");
    }
}
