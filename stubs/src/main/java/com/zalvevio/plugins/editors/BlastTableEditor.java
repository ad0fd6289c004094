// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors;

import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutput;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutputList;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.table.BlastOutputTableModel;
import com.zalvevio.api.clc.plugins.editors.table.GeneralTableEditor;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.editors.framework.RepaintableTableModel;

import java.util.List;

/** The workbench's table of a BLAST result: one row per HSP, or one row per query of a multi-query result. */
public class BlastTableEditor extends GeneralTableEditor {
    private static final long serialVersionUID = 1L;

    @Override
    protected RepaintableTableModel createTableModel() {
        if (clcTabular instanceof BlastOutput) {
            return new BlastOutputTableModel((BlastOutput) clcTabular);
        }
        if (clcTabular instanceof BlastOutputList) {
            return new OutputListModel(((BlastOutputList) clcTabular).asList());
        }
        return super.createTableModel();
    }

    public String getName() {
        return "BLAST Table";
    }

    @Override
    public boolean canEdit(Class<?>[] types) {
        return types != null && types.length == 1 && BlastOutput.class.isAssignableFrom(types[0]);
    }

    /** The model rows of the view rows. */
    public int[] getModelRows(int[] viewRows) {
        int[] rows = new int[viewRows.length];
        for (int i = 0; i < viewRows.length; i++) {
            rows[i] = getModelRow(viewRows[i]);
        }
        return rows;
    }

    /** The objects shown in the editor. */
    public ClcObject[] getEditingObjects(boolean includeContained) {
        return getObjects();
    }

    /** One row per query: its name, the number of hits and the best hit. */
    private static final class OutputListModel extends RepaintableTableModel {
        private static final long serialVersionUID = 1L;
        private static final String[] COLUMNS = { "Query", "Hits", "Best hit", "Lowest E-value" };
        private final List<BlastOutput> outputs;

        OutputListModel(List<BlastOutput> outputs) {
            this.outputs = outputs;
        }

        @Override
        public int getRowCount() {
            return outputs.size();
        }

        @Override
        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int column) {
            return COLUMNS[column];
        }

        @Override
        public Object getValueAt(int row, int column) {
            BlastOutput o = outputs.get(row);
            boolean hits = o.getHitCount() > 0 && !o.getMatchHit(0).getHsps().isEmpty();
            switch (column) {
            case 0:
                return o.getQuerySequence() == null ? o.getName() : o.getQuerySequence().getName();
            case 1:
                return o.getHitCount();
            case 2:
                return hits ? o.getMatchHit(0).getOriginalId() : null;
            default:
                return hits ? o.getMatchHit(0).getHsps().get(0).getEValue() : null;
            }
        }
    }
}
