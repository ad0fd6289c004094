/*
 * Offers the superclass's extract-and-open action on BLAST output shown in a sequence type editor,
 * registering it in "BlastNameActionGroup". setContext enables the action only when the output's
 * RID is "local" and sets a tooltip to match. getSelectedIds gives the superclass the original id
 * of the BLAST hit for the chosen sequence.
 */
package com.zalvevio.progene.editors.sequencecluster.actions;

import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastHit;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutput;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.editors.framework.Editor;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.blast.editors.AbstractExtractAndOpenAction;

/**
 * Extract and open action in graphical BLAST results.
 *
 */
public class GraphicalExtractAndOpenAction extends AbstractExtractAndOpenAction {
	private static final long serialVersionUID = 1755136585604955021L;
	public static final String PLUGIN_GROUP = "progene";

	@Override
	public void setContext(SequenceTypeEditor editor, Sequence sequence) {
		BlastOutput bo = (BlastOutput)editor.getObject();
		// Comparing from the literal means a null RID does not throw: it just disables the action,
		// and the tooltip then says why.
		this.setEnabled("local".equals(bo.getRid()));
		if (!isEnabled()) {
			putValue(SHORT_DESCRIPTION, "Only available for local databases");
		} else {
			// A null description clears the tooltip left over from an earlier disabled context.
			putValue(SHORT_DESCRIPTION, null);
		}
		super.setContext(editor, sequence);
	}
	
	@Override
	public void init(WorkbenchManager manager) {
		manager.getActionManager().findActionGroup("BlastNameActionGroup").addAction(this);
		super.init(manager);
	}

	@Override
	protected Editor getEditor() {
		return editor;
	}

	public double getVersion() {
		return 1;
	}

	public String getClassKey() {
		return "graph_extract_open";
	}
	
	@Override
	protected String[] getSelectedIds() {
		BlastOutput bo = (BlastOutput)editor.getObject();
		BlastHit hit = bo.getHit(sequence);
		// Returns a one-element array holding the hit's original id, or null when the sequence has
		// no hit or the hit has no original id.
		return hit != null && hit.getOriginalId() != null ? new String[] { hit.getOriginalId() } : null;
	}
}
