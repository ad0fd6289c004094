/*
 * Feeds the inherited extract-and-open flow with the ids of the selected hits and with the editor.
 * getSelectedIds maps selected view rows to model rows and reads each hit's original id. The
 * result is all-or-nothing: one hit without an id makes the whole result null. Unlike the download
 * actions, repeated ids are kept.
 */
package com.zalvevio.progene.blast.editors;

import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastHit;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.table.BlastOutputTableModelHitProperties;
import com.zalvevio.api.free.editors.framework.Editor;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;

public class ExtractAndOpenAction extends AbstractExtractAndOpenAction {

	private static final long serialVersionUID = -3826298749548526873L;
	private BlastProgeneTableEditor editor;

	public ExtractAndOpenAction(BlastProgeneTableEditor editor) {
		this.editor = editor;
	}

	protected String[] getSelectedIds() {
		int[] modelSelection = editor.getModelRows(editor.getCLCTable().getSelectedRows());
		String[] selectedIds = new String[modelSelection.length];
		for (int i=0;i < selectedIds.length;i++) {
			int index =  modelSelection[i];
			String value =  getSeqId(index);
			if (value == null) {
				return null;
			}
			selectedIds[i] = value;
		}
		return selectedIds;

	}
	/**
	 * Reads the original id stored on the BlastHit for a model row, not the table's sequence-id
	 * value used by the download actions.
	 */
	public  String getSeqId(int row) {
		BlastHit hit = ((BlastOutputTableModelHitProperties)editor.getTableModel()).getBlastHit(row);
		String id = hit.getOriginalId();
		if (id == null) return null;
		return id;
	}

	public double getVersion() {
		return 1;
	}

	@Override
	public String getClassKey() {
		return "blast_extract_open_action";
	}
	@Override
	protected Editor getEditor() {
		return editor;
	}

	@Override
	public ClcIcon createIcon(){
		return new DefaultClcIcon("editoractions/open_copy_of_sequence_in_new_view");
	}

}
