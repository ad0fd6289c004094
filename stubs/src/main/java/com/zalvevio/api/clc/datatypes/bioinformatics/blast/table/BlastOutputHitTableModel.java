// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.blast.table;

import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastHit;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastHsp;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutput;
import com.zalvevio.api.free.editors.framework.RepaintableTableModel;

/** One row per hit of a BLAST result (its best HSP). */
public class BlastOutputHitTableModel implements BlastOutputTableModelHitProperties {
    private final BlastOutput output;
    private final Proxy proxy = new Proxy();

    public BlastOutputHitTableModel(BlastOutput output) {
        this.output = output;
    }

    /** The model the table shows. */
    public RepaintableTableModel getProxyModel() {
        return proxy;
    }

    @Override
    public BlastHit getBlastHit(int row) {
        return output.getMatchHit(row);
    }

    @Override
    public String getSeqId(int row) {
        return BlastIds.seqId(getBlastHit(row).getOriginalId());
    }

    @Override
    public String getPDBId(int row) {
        return BlastIds.pdbId(getBlastHit(row).getOriginalId());
    }

    @Override
    public boolean isSnp() {
        return output.getDatabase() != null && output.getDatabase().toLowerCase().contains("snp");
    }

    private final class Proxy extends RepaintableTableModel implements BlastOutputTableModelHitProperties {
        private static final long serialVersionUID = 1L;
        private final String[] columns = { "Hit", "Description", "E-value", "Score", "HSPs" };

        @Override
        public int getRowCount() {
            return output.getHitCount();
        }

        @Override
        public int getColumnCount() {
            return columns.length;
        }

        @Override
        public String getColumnName(int column) {
            return columns[column];
        }

        @Override
        public Object getValueAt(int row, int column) {
            BlastHit h = output.getMatchHit(row);
            BlastHsp best = h.getHsps().isEmpty() ? null : h.getHsps().get(0);
            switch (column) {
            case 0:
                return h.getOriginalId();
            case 1:
                return h.getDescription();
            case 2:
                return best == null ? null : best.getEValue();
            case 3:
                return best == null ? null : best.getBitScore();
            default:
                return h.getHsps().size();
            }
        }

        @Override
        public BlastHit getBlastHit(int row) {
            return BlastOutputHitTableModel.this.getBlastHit(row);
        }

        @Override
        public String getSeqId(int row) {
            return BlastOutputHitTableModel.this.getSeqId(row);
        }

        @Override
        public String getPDBId(int row) {
            return BlastOutputHitTableModel.this.getPDBId(row);
        }

        @Override
        public boolean isSnp() {
            return BlastOutputHitTableModel.this.isSnp();
        }
    }
}
