/*
 * Menu action that opens the alignment-join wizard. init registers it in the alignment analysis
 * group, and createRestrictor limits the selection to Alignment objects that share one type.
 * createAlgorithm hands the selection to a new JoinAlignmentAlgorithm built with the workbench
 * manager. The action shows in menus but not in the toolbar, and setupEditor and
 * getNotModifiedMessage do nothing, because the algorithm creates a new alignment instead of
 * editing one.
 */
package com.zalvevio.progene.actions;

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

import javax.swing.AbstractAction;
import javax.swing.JComponent;

public class JoinAlignmentAction extends AlgorithmAction {
	private static final long serialVersionUID = 7545431033485118145L;
    public static final String PLUGIN_GROUP = "progene";

    /**
     * Returns true for any type list, so narrowing the input to alignments is left to the
     * restrictor built in createRestrictor.
     */
    @Override
    public boolean appliesTo(Class<?>[] typeList) {
    	return true;
    }
	
	/**
	 * Sets the mnemonic and adds the action to the alignment analysis group
	 */
	@Override
	public void init(WorkbenchManager man) {
		super.init(man);
		this.putValue(AbstractAction.MNEMONIC_KEY, Integer.valueOf('J'));
		// The group lookup is used without a null check, so the alignment analysis group must
		// already be registered when init runs, or this line throws NullPointerException.
		this.getManager().getActionManager()
			.findActionGroup(AlignmentAnalysisGroup.ID).addAction(this);
	}
	@Override
	public String getName() {
		return "Join Alignments";
	}

	@Override
	public String[] getToolTipHtmlParagraphs() {
		return new String[] {
				"Join two or more alignments without realigning.",
				"If you wish to realign the alignments, use <b>Create Alignment</b> instead"};
	}

	@Override
	public int getPreferredMenuLocation() {
		return 20;
	}

	@Override
	public boolean isInToolBar() {
		return false;
	}

	@Override
	public boolean isInMenu() {
		return true;
	}

	@Override
	public JComponent getToolbarComponent() {
		return null;
	}

	@Override
	public ClcIcon createIcon() {
		return new DefaultClcIcon("actions/join_alignments");
	}

	@Override
	public double getVersion() {
		return 1;
	}

	@Override
	public String getClassKey() {
		return "join_alignment_action";
	}

	/**
	 * Each call builds a fresh algorithm bound to the manager field inherited from
	 * AlgorithmAction, so no order or result carries over between runs.
	 */
	@Override
	protected GuiAlgorithm createAlgorithm() {
		return new JoinAlignmentAlgorithm(manager);
	}

	@Override
	protected MultiSelectRestrictor createRestrictor(final AlgorithmState state) {
		// UNIQUE_TYPE refuses an added alignment whose type differs from those already selected,
		// which enforces what the prompt text asks for.
		MultiSelectClassRestrictor restrictor = new MultiSelectClassRestrictor(new Class<?>[] {Alignment.class}, "Select alignments of same type")
				.allowAddWhen(SelectionAddConstraint.UNIQUE_TYPE);
		return restrictor;
	}
	
	@Override
	protected String getHelpPropertyID() {
		return "JoinAlignmentAction";
	}

	@Override
	protected void setupEditor(Editor editor) {
		// Not editing
	}

	@Override
	protected String getNotModifiedMessage(ClcObject obj) {
		return null;
	}
}
