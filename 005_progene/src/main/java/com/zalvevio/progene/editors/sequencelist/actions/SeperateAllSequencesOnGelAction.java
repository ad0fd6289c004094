/*
 * Adds a sequence-list canvas action that digests every sequence in the open list with the enzymes
 * selected in the editor's restriction-site side panel. setContext hides the action for protein
 * lists and disables it when the list holds more children than the editor threshold allows.
 * execute reads the selected cutters, loads the sequences into the seqs field and calls finishIt.
 * finishIt asks for confirmation when any sequence exceeds 1,000,000 residues, builds one
 * restriction map and passes it to the current workspace's edit call. The two history helpers
 * format per-sequence cutter lists and hit and fragment counts into a history entry.
 */
package com.zalvevio.progene.editors.sequencelist.actions;

import com.zalvevio.api.base.tools.SequenceTools;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter.RestrictionMap;
import com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter.SequenceCutter;
import com.zalvevio.api.clc.editors.EditorThresholds;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.AbstractSequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.AbstractSequenceTypeCanvasAction;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.RestrictionSiteInfoProviderModel;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.SequenceType;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.actions.FreeRestrictionSitesAlgorithm;
import com.zalvevio.plugins.editors.graphics.sequencelist.FreeSequenceListEditorGuiProvider;

import java.awt.event.ActionEvent;
import java.util.List;

public class SeperateAllSequencesOnGelAction extends AbstractSequenceTypeCanvasAction {

	private static final long serialVersionUID = 2807907733625087230L;

	public static final String PLUGIN_GROUP = "progene";

	/**
	 * Enzymes chosen in the side panel. They are assigned only in execute and read by finishIt, so
	 * finishIt relies on execute having set them first.
	 */
	private List<SequenceCutter> cutters;

	/**
	 * Sequences of the list object. setContext fills this field, execute refreshes it just before
	 * finishIt, and execute sets it back to null once finishIt returns.
	 */
	private List<Sequence> seqs;
	
	@Override
	public void init(WorkbenchManager manager) {
		super.init(manager);
		// The action is added only if the sequence list canvas group exists; otherwise init ends
		// without registering it anywhere.
		ActionGroup g = manager.getActionManager().findActionGroup("SequenceListCanvasActionGroup");
		if (g != null) {
			g.addAction(this);
		}
	}

	public void setContext(SequenceTypeEditor editor) {
		super.setContext(editor);
		// The alphabet is compared by reference with the shared protein alphabet. A hidden action
		// returns before its tooltip or enabled state is touched.
		if (editor.getEditorModel().getAlphabet() == AlphabetTools.getProteinAlphabet()) { //cannot be used on aminoAcid
			setVisible(false);
			return;
		} 
		setVisible(true);
		ClcObject parent = editor.getObject();
		// The check is strictly greater than. If the threshold were 1000, a list with 1001
		// children would be disabled with an explanatory tooltip, while 1000 children would still
		// pass.
		if (EditorThresholds.TOO_MANY_CHILDREN < parent.getContainedObjects().size()) {
			putValue(SHORT_DESCRIPTION, getName() + " cannot be done for more than " + StringTools.getCountString(EditorThresholds.TOO_MANY_CHILDREN, "sequence", "%,d"));
			setEnabled(false);
			return;
		}
		seqs = SequenceTools.getSequences(SequenceType.ALL, parent);
		// Clears a too-many-sequences tooltip left over from an earlier context.
		putValue(SHORT_DESCRIPTION, null);
		setEnabled(true);
	}

	public String getName() {
		return "Digest All and Create Restriction Map";
	}

	public double getVersion() {
		return 1.0;
	}

	public String getClassKey() {
		return "SeperateAllSequencesOnGelAction";
	}

	public int getPreferredMenuLocation() {
		return 40;
	}

	protected void execute(ActionEvent e) {
		ClcObject parent = editor.getObject();
        AbstractSequenceTypeEditor<?> edit = (AbstractSequenceTypeEditor<?>) editor;
        // The cast through Object lets the compile-time types differ. At run time the provider
        // must really be a FreeSequenceListEditorGuiProvider, or a ClassCastException is thrown.
        FreeSequenceListEditorGuiProvider gui = (FreeSequenceListEditorGuiProvider) (Object) edit.getGuiProvider();
        RestrictionSiteInfoProviderModel infoProviderModel = gui.getRestrictionSiteInfoProviderModel();
        if (infoProviderModel != null) {
            cutters = infoProviderModel.getSelectedCutters();
        }
		// Short-circuit order matters: when there is no model, cutters was not assigned here and
		// may be null on a fresh action, so it must not be sized.
		if (infoProviderModel == null || cutters.size() == 0) {
			ClcMessages.showError(editor.getComponent(), "No enzymes selected", "No enzymes selected in side panel");
			return;
		}
		// The sequences are re-read so the run uses the list as it is when the action fires, not
		// as it was when the context was set.
		seqs = SequenceTools.getSequences(SequenceType.ALL, parent);
        finishIt();
		// Releasing the list after the run keeps the action from holding references to the
		// sequences between invocations.
		seqs = null;
	}
	
    public void finishIt() {
        boolean largeWarning = false;
        for (Sequence tempSeq : seqs) {
            // The limit is strict: a sequence of 1,000,000 residues raises no warning, while one
            // of 1,000,001 does.
            if (tempSeq.getLength() > 1000000) {
                largeWarning = true;
            }
        }

        // Only YES lets the run go on; without the question the answer is YES.
        int answer = 3;
        // The prompt is parented to the main frame, whereas the earlier error dialog uses the
        // editor component.
        if (largeWarning) {
            answer = ClcMessages.showConfirm(manager.getCurrentMainFrame(), "One or more sequences are very large. Creating the restriction map can take a long time. Proceed?", "Warning",
				0);
        }
        // Any answer other than YES ends the action without building a map.
        if (answer != ClcMessages.YES) {
            return;
        }

        try {

            // Builds a single restriction map covering all sequences with the selected cutters,
            // using this action's manager.
            RestrictionMap tableRMap = FreeRestrictionSitesAlgorithm.instantRestrictionMap(cutters, seqs, true, manager);
            // A null map opens nothing and ends the action without any message.
            if (tableRMap != null) {
                getManager().getWorkspaceManager().getCurrentWorkspace().edit(new ClcObject[]{tableRMap});
            }
        } catch (InterruptedException err) {
            // An interrupted build also ends quietly, with no map opened and no message shown.
            return;
        }
    }

	/**
	 * Joins the enzyme names with a comma and a space, so A and B become "A, B".
	 */
	private String toString(List<String> cutter) {
		return StringTools.concatenateWithSeparator(", ", cutter.toArray(new String[0]));
	}

	/**
	 * Builds the history entry for one sequence. The cutters list must be non-empty because
	 * element 0 is read unconditionally. For enzymes A, B, C the "Enzymes used" value is "A, B,
	 * C". Each non-empty list argument adds a line that names the enzymes in that list for
	 * currentSequenceName.
	 */
	protected HistoryEntry createTableHistoryInstant(String currentSequenceName,
			List<String> cutters, int numOfRestrictionHits, int numOfRestrictionFragments,
			List<String> nCutter, List<String> sCutter, List<String> dCutter, List<String> tCutter,
			List<String> nfCutter) {
		StringBuffer selenzstring = new StringBuffer();
		String[] cuttersArray = cutters.toArray(new String[0]);
		selenzstring.append(cuttersArray[0]);
		for (int i = 1; i < cuttersArray.length; i++) {
			selenzstring.append(", " + cuttersArray[i]);
		}
		HistoryEntry entry = new HistoryEntry("Restriction sites and fragments", manager);
		entry.addParameterEntry("Enzymes used", selenzstring.toString());

		// Whenever a list is non-empty, a line naming the enzymes in that list is added for this
		// sequence name.
		if (nCutter.size() > 0)
			entry.addParameterEntry("Non-cutters at " + currentSequenceName, toString(nCutter));
		if (sCutter.size() > 0)
			entry.addParameterEntry("Single cutters at " + currentSequenceName, toString(sCutter));
		if (dCutter.size() > 0)
			entry.addParameterEntry("Double cutters at " + currentSequenceName, toString(dCutter));
		if (tCutter.size() > 0)
			entry.addParameterEntry("Triple cutters at" + currentSequenceName, toString(tCutter));
		if (nfCutter.size() > 0)
			entry.addParameterEntry("Any other cutters at " + currentSequenceName, toString(nfCutter));

		// The comment opens with the sequence name and an indented new line. For example, 3 hits
		// and 1 fragment give "Sequence X:\n  Found 3 restriction sites.\n  Found 1 restriction
		// fragment."
		entry.setComment("Sequence " + currentSequenceName + ":\n  ");
		// A negative count matches no branch, so nothing is added for it; the fragment checks
		// below work the same way.
		if (numOfRestrictionHits == 1) {
			entry.setComment(entry.getComment() + "Found 1 restriction site.");
		} else if (numOfRestrictionHits == 0) {
			entry.setComment(entry.getComment() + "Found no restriction sites.");
		} else if (numOfRestrictionHits > 1) {
			entry.setComment(entry.getComment() + "Found " + numOfRestrictionHits + " restriction sites.");
		}

		if (numOfRestrictionFragments == 1) {
			entry.setComment(entry.getComment() + "\n  Found 1 restriction fragment.");
		} else if (numOfRestrictionFragments == 0) {
			entry.setComment(entry.getComment() + "\n  Found no restriction fragments.");
		} else if (numOfRestrictionFragments > 1) {
			entry.setComment(entry.getComment() + "\n  Found " + numOfRestrictionFragments + " restriction fragments.");
		}
		return entry;
	}

	/**
	 * Extends an existing entry, such as one from createTableHistoryInstant, with another
	 * sequence's cutter lines and counts, then returns that same entry. Unlike the first helper,
	 * it adds no "Enzymes used" line.
	 */
	protected HistoryEntry createAdditionalJointTableHistoryInstant(String sequenceName,
			HistoryEntry entry, int numOfRestrictionHits, int numOfRestrictionFragments,
			List<String> nCutter, List<String> sCutter, List<String> dCutter, List<String> tCutter,
			List<String> nfCutter) {
		if (nCutter.size() > 0)
			entry.addParameterEntry("Non-cutters at " + sequenceName, toString(nCutter));

		if (sCutter.size() > 0)
			entry.addParameterEntry("Single cutters at " + sequenceName, toString(sCutter));

		if (dCutter.size() > 0)
			entry.addParameterEntry("Double cutters at " + sequenceName, toString(dCutter));

		if (tCutter.size() > 0)
			entry.addParameterEntry("Triple cutters at" + sequenceName, toString(tCutter));

		if (nfCutter.size() > 0)
			entry.addParameterEntry("Any other cutters at " + sequenceName, toString(nfCutter));

		// The text is appended, not replaced. After an entry from the first helper, the comment
		// continues as "...restriction fragment.\nSequence Y:\n  Found 2 restriction sites." and
		// so on.
		entry.setComment(entry.getComment() + "\nSequence " + sequenceName + ":");
		// Every count sentence starts with its own new line. As in the first helper, negative
		// counts add nothing.
		if (numOfRestrictionHits == 1) {
			entry.setComment(entry.getComment() + "\n  Found 1 restriction site.");
		} else if (numOfRestrictionHits == 0) {
			entry.setComment(entry.getComment() + "\n  Found no restriction sites.");
		} else if (numOfRestrictionHits > 1) {
			entry.setComment(entry.getComment() + "\n  Found " + numOfRestrictionHits + " restriction sites.");
		}

		if (numOfRestrictionFragments == 1) {
			entry.setComment(entry.getComment() + "\n  Found 1 restriction fragment.");
		} else if (numOfRestrictionFragments == 0) {
			entry.setComment(entry.getComment() + "\n  Found no restriction fragments.");
		} else if (numOfRestrictionFragments > 1) {
			entry.setComment(entry.getComment() + "\n  Found " + numOfRestrictionFragments + " restriction fragments.");
		}
		return entry;
	}

	/**
	 * Uses the same string as getClassKey.
	 */
	protected String getHelpPropertyKey() {
		return "SeperateAllSequencesOnGelAction";
	}

	public ClcIcon createIcon() {
		return new DefaultClcIcon("actions/gel");
	}
}
