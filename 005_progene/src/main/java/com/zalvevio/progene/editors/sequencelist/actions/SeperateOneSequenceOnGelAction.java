/*
 * Adds a menu and canvas action that digests the editor's current non-protein sequence with the
 * restriction enzymes chosen in the restriction-site side panel, then opens the resulting
 * restriction map. init registers the action in three action groups, and setContext shows it only
 * for non-protein alphabets. execute checks that the site graph is shown, that at least one cutter
 * is selected and that the length is within limit, then runs finishIt through a memory handler.
 * The selected cutters sit in a field that execute fills and finishIt reads, so finishIt depends
 * on execute having run first.
 */
package com.zalvevio.progene.editors.sequencelist.actions;

import com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter.RestrictionMap;
import com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter.SequenceCutter;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.AbstractSequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.AbstractSequenceTypeNameAction;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.SequenceTypeCanvasAction;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.RestrictionSiteInfoProviderModel;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.util.MemoryUtil;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.actions.FreeRestrictionSitesAlgorithm;
import com.zalvevio.plugins.editors.graphics.newsequence.FreeSequenceEditorGuiProvider;
import com.zalvevio.plugins.editors.graphics.sequencelist.FreeSequenceListEditorGuiProvider;
import com.zalvevio.plugins.editors.graphics.sequencelist.actions.SequenceListNameActionGroup;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

public class SeperateOneSequenceOnGelAction extends AbstractSequenceTypeNameAction implements SequenceTypeCanvasAction
{
	private static final long serialVersionUID = -7891933476814466073L;
	public static final String PLUGIN_GROUP = "progene";
	
	/**
	 * Cutters copied from the side panel model by execute and read later by finishIt inside the
	 * memory handler.
	 */
	private List<SequenceCutter> cutters;
	
	@Override
	public void init(WorkbenchManager manager)
	{
		super.init(manager);
		// Registering in the selected-sequence group, the sequence name group and the canvas group
		// makes this one instance reachable from a sequence list, a sequence name and the sequence
		// canvas.
		manager.getActionManager().findActionGroup(SequenceListNameActionGroup.SELECTED_SEQUENCE).addAction(this);		
		manager.getActionManager().findActionGroup("SequenceTypeNameActionGroup").addAction(this);
		manager.getActionManager().findActionGroup("SequenceCanvasActionGroup").addAction(this);
	}
	
	public void setContext(SequenceTypeEditor editor)
	{
		// Casts to SequenceEditor to get its sequence, so this overload works only for editors of
		// that type; the two-argument overload then does the visibility check.
		setContext(editor, ((SequenceEditor) editor).getSequence());
	}
	
	@Override
	public void setContext(SequenceTypeEditor editor, Sequence sequence)
	{
		super.setContext(editor, sequence);
		
		// The action is visible for any alphabet type other than protein, and hidden for protein
		// sequences.
		if (sequence.getAlphabet().getType() != AlphabetTools.PROTEINTYPE)
			setVisible(true);
		else
		{
			setVisible(false);
		}

	}
	
	public double getVersion() { return 1.0d; }
	
	protected void execute(ActionEvent ae)
	{
		RestrictionSiteInfoProviderModel infoProviderModel = null;
		// The provider model is found through the GUI provider, which differs between a single
		// sequence editor and a sequence list editor; any other provider leaves it null and the
		// action then does nothing.
		AbstractSequenceTypeEditor<?> edit = (AbstractSequenceTypeEditor<?>) editor;
		// find the restriction site info provider of the editor.
		if(edit.getGuiProvider() instanceof FreeSequenceEditorGuiProvider) {
			FreeSequenceEditorGuiProvider gui = (FreeSequenceEditorGuiProvider)edit.getGuiProvider();
			infoProviderModel = gui.getRestrictionSiteInfoProvider();
		} else if(edit.getGuiProvider() instanceof FreeSequenceListEditorGuiProvider) {
			// sequence list
			FreeSequenceListEditorGuiProvider gui = (FreeSequenceListEditorGuiProvider)edit.getGuiProvider();
			infoProviderModel = gui.getRestrictionSiteInfoProviderModel();
		}
	
		if(infoProviderModel != null) {
			// The enzyme selection comes from this panel's model, so the action stops with an
			// error when its graph is switched off.
			if(!editor.getEditorModel().getSequenceInfoModel().showGraph(infoProviderModel.getId())) {
				ClcMessages.showError(editor.getComponent(), "Restriction sites are not shown", 
						"Restriction site are not shown. \nThey can be shown by clicking Restriction sites in the side panel.");
				return;
			}
		
			cutters = infoProviderModel.getSelectedCutters();
			if(cutters.size() == 0) {
				ClcMessages.showError(editor.getComponent(), "No enzymes selected", 
						"No enzymes selected in side panel");
				return;
			}
			// Lengths above 10,000,000 are rejected before any work starts; for example, a
			// sequence of 12,000,000 stops here.
			if(sequence.getLength() > 10000000) {
				ClcMessages.showError(editor.getComponent(), "Sequence too large", 
						"Only sequences less than 1 million bp can be separated");
				return;
			}
			// finishIt runs inside the memory handler, whose message names the likely cause if
			// memory runs out during the digest.
			MemoryUtil.MemoryHandler h = MemoryUtil.createMemoryHandler(manager, "Sequence too large or too many enzymes selected");
			h.handle(new Runnable() {
				public void run() {
					finishIt();
				}
				
			});
		}
	}
	
	public void finishIt() {
		boolean largeWarning = false;
		// Sequences longer than 1,000,000, and at most 10,000,000 after the check in execute,
		// trigger a confirmation before the digest.
		if(sequence.getLength() > 1000000) {
			largeWarning = true;
		}

		// The default of 3 is not the aborting value 2, so when no prompt is shown the digest
		// always goes ahead.
		int answer = 3;
		
		if(largeWarning) {
			answer = ClcMessages.showConfirm(manager.getCurrentMainFrame(), 
					"One or more sequences are very large. Creating gel can take a long time. Proceed?", 
					"Warning", 
					0);
		}
		if(answer == 2) 
			return;
		try {
			// Only the current sequence is digested, wrapped in a singleton list; a null map
			// produces no result, and nothing is opened in the workspace.
			RestrictionMap tableRMap = FreeRestrictionSitesAlgorithm.instantRestrictionMap(cutters, (Collections.singletonList(sequence)), true, manager);
			if (tableRMap != null)
				getManager().getWorkspaceManager().getCurrentWorkspace().edit(new ClcObject[]{tableRMap});
		} catch (InterruptedException e) {
			// nothing to do.
		}

	}
	
	public int getPreferredMenuLocation() { return 5; }

	public String getName() { return "Digest and Create Restriction Map"; }
	
	public String getClassKey() { return "SeperateOneSequenceOnGelAction"; };

	protected String getHelpPropertyKey() {	return "SeperateOneSequenceOnGelAction"; }
	
	public ClcIcon createIcon() { return new DefaultClcIcon("actions/gel"); }


}
