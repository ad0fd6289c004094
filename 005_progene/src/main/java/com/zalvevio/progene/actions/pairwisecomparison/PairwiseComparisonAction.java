/*
 * Registers a workbench action that runs the pairwise comparison algorithm on alignments picked in
 * a selection dialog. On init it sets the P mnemonic and joins the alignment analysis action
 * group. Its restrictor admits only Alignment objects, and the UNIQUE_TYPE add constraint keeps
 * every item in the selection of one type. The other methods return fixed values for the name,
 * tooltip, help ID, menu position, class key and icon.
 */
package com.zalvevio.progene.actions.pairwisecomparison;

import com.zalvevio.api.base.algorithm.selection.SelectionAddConstraint;
import com.zalvevio.api.free.algorithms.framework.AlgorithmAction;
import com.zalvevio.api.free.algorithms.framework.GuiAlgorithm;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.editors.framework.Editor;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.actions.actiongrouplugins.AlignmentAnalysisGroup;
import com.zalvevio.progene.algorithms.pairwisecomparison.PairwiseComparisonAlgorithm;

import java.awt.event.KeyEvent;

import javax.swing.Action;

public class PairwiseComparisonAction extends AlgorithmAction
{

	private static final long serialVersionUID = 1211733532631610270L;
	public static final String PLUGIN_GROUP = "progene";
	
	@Override
	public void init ( WorkbenchManager manager )
	{
		super.init ( manager );
		// Swing reads MNEMONIC_KEY as the underlined key that triggers the action from a menu, so
		// P selects this entry.
		putValue ( Action.MNEMONIC_KEY, KeyEvent.VK_P);
		getManager().getActionManager().findActionGroup(AlignmentAnalysisGroup.ID).addAction(this);
	}

	protected GuiAlgorithm createAlgorithm() {
		// Each call builds a new algorithm from the inherited manager field; no state is carried
		// between runs.
		return new PairwiseComparisonAlgorithm(manager);
	}

	protected MultiSelectRestrictor createRestrictor(AlgorithmAction.AlgorithmState state) {
		// Alignment is the only accepted class, and allowAddWhen refuses a candidate whose type
		// differs from the objects already chosen.
		return new MultiSelectClassRestrictor(new Class[] {Alignment.class}, 
				"Select alignments of same type")
					.allowAddWhen(SelectionAddConstraint.UNIQUE_TYPE);
	}

	protected String getHelpPropertyID() {
		return "PairwiseComparisonAction";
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

	@Override
	public String[] getToolTipHtmlParagraphs() {
		// The two strings are separate tooltip paragraphs that together read as one sentence.
		return new String[] {
			"Compare sequences in an alignment where",
			"each pair of sequences is compared to each other"
		};
	}

	public int getPreferredMenuLocation() {
		// The relative position within the action group's menu; here 30.
		return 30;
	}
	
	public double getVersion() {
		return 1.0;
	}
	
	@Override
	public String getClassKey() {
		// A fixed literal rather than the class name as in ModelTestingAction, so renaming or
		// moving the class leaves the key unchanged, while editing this string changes the
		// action's identity.
		return "PairwiseComparisonAction";
	}
	
	public ClcIcon createIcon() {
		return new DefaultClcIcon("actions/pairwise_comparison");
	}
}
