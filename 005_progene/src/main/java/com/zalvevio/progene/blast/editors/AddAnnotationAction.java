/*
 * Adds each selected row of a BLAST hit table as a "BLAST hit" feature on the query sequence. The
 * "Query start" and "Query end" columns give the feature's region, and every other column becomes
 * an annotation key and value. All features are added inside one undo and event block.
 */
package com.zalvevio.progene.blast.editors;

import com.zalvevio.api.clc.plugins.editors.table.SearchTableModel;
import com.zalvevio.api.clc.plugins.editors.table.TableSorter;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.datatypes.ClcKeyValue;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.editors.framework.RepaintableTableModel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

public class AddAnnotationAction extends ClcAction {

	private static final long serialVersionUID = 8585875826142509909L;
	private BlastProgeneTableEditor blastProgeneTableEditor;
	private Sequence querySequence;

	public AddAnnotationAction(BlastProgeneTableEditor blastProgeneTableEditor,
			Sequence querySequence) {
		this.blastProgeneTableEditor = blastProgeneTableEditor;
		this.querySequence = querySequence;

	}

	/**
	 * Applies to any type list.
	 */
	public boolean appliesTo(Class<?>[] typeList) {
		return true;
	}

	protected void execute(ActionEvent e) throws Exception {
		String startString = "Query start";
		String endString = "Query end";
		
		// Selected view rows are mapped to model rows, so sorting the table does not change which
		// hits are added.
		int[] selection = this.blastProgeneTableEditor.getModelRows(this.blastProgeneTableEditor.getCLCTable().getSelectedRows());
		querySequence.startUndoAndEventBlock("Add BLAST hits as annotations");
		for (int i = 0; i < selection.length; i++) {
			int row = selection[i];

			// The table model is unwrapped through the sorter and the search model to reach the
			// model that holds the raw values.
			TableModel tm = ((TableSorter) this.blastProgeneTableEditor.getCLCTable().getModel()).getTableModel();
			RepaintableTableModel tableModel = (RepaintableTableModel) ((SearchTableModel) tm).getTableModel();

			List<ClcKeyValue> tmp = new ArrayList<ClcKeyValue>();
			// A missing start or end column leaves -1 in the region.
			int start = -1;
			int end = -1;
			for (int col = 0; col < tableModel.getColumnCount(); col++) {
				String columnName = tableModel.getColumnName(col);
				// String concatenation turns a null cell into "null".
				String valueAt = ""+tableModel.getValueAt(row, col);
				if (startString.equals(columnName)) {
					// The value must be a plain integer; any other text makes parseInt throw
					// NumberFormatException.
					start = Integer.parseInt(valueAt);
				} else if (endString.equals(columnName)) {
					end = Integer.parseInt(valueAt);
				} else {
					tmp.add(new ClcKeyValue(columnName, valueAt));
				}
			}

			Feature f = new Feature("Blast hit", new Region(start, end));
			f.setType("BLAST hit");
			for (ClcKeyValue clcKeyValue : tmp) {
				f.addAnnotation(clcKeyValue.getKey(), clcKeyValue.getValue());
			}
			this.querySequence.addFeature(f);
		}
		querySequence.endUndoAndEventBlock();
	}

	@Override
	public String getName() {
		return "Add annotation";
	}

	public int getPreferredMenuLocation() {
		return 0;
	}

	public boolean isInMenu() {
		return true;
	}

	public boolean isInToolBar() {
		return false;
	}

	public double getVersion() {
		return 1.0;
	}

	@Override
	public String getClassKey() {
		return "AddAnnotationAction";
	}

}
