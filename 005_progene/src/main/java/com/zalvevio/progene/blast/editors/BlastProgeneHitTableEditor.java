/*
 * Shows the hits of a single BLAST output as a table, building its rows through a hit table model
 * and giving the table that model's proxy. A row index picks a match hit, and getSequenceFromIndex
 * returns that hit's sequence. It asks for a menu place just before its parent editor's.
 */
package com.zalvevio.progene.blast.editors;

import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutput;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.table.BlastOutputHitTableModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.editors.framework.RepaintableTableModel;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;

public class BlastProgeneHitTableEditor extends BlastProgeneTableEditor {

    @Override
    public String getClassKey() {
        return "com.zalvevio.plugins.editors.BlastProgeneHitTableEditor";
    }

    @Override
    public String getClcHelpId() {
        return "blast_hit_table";
    }

    @Override
	protected RepaintableTableModel createTableModel() {
		BlastOutputHitTableModel tableModel = new BlastOutputHitTableModel(
				(BlastOutput) clcTabular);
		// The table receives the proxy model, not the hit table model itself.
		return tableModel.getProxyModel();
	}

	@Override
	protected Sequence getSequenceFromIndex(int index) {
		// The index is a row index into the inherited output's match hits.
		return output.getMatchHit(index).getSequence();
	}

    @Override
    public String getName() {
        return "BLAST Hit Table";
    }

    @Override
    public int getPreferredLocation() {
        // One less than the parent's value, so if the parent returned 10 this editor would ask for
        // 9.
        return super.getPreferredLocation() - 1;
    }

    @Override
    public ClcIcon getMenuIcon() {
        return new DefaultClcIcon("editors/hit_table");
    }
}
