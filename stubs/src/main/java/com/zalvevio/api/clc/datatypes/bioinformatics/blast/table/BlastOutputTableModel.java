// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.blast.table;

import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastHit;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastHsp;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutput;
import com.zalvevio.api.free.editors.framework.RepaintableTableModel;
import java.util.ArrayList;
import java.util.List;

/** One row per HSP of a BLAST result. */
public class BlastOutputTableModel extends RepaintableTableModel implements BlastOutputTableModelHitProperties {
    private static final long serialVersionUID = 1L;
    private static final String[] COLUMNS = { "Hit", "Description", "E-value", "Score", "Identity", "Query start", "Query end", "Hit start", "Hit end" };
    private final BlastOutput output;
    private final List<BlastHit> rowHits = new ArrayList<>();
    private final List<BlastHsp> rowHsps = new ArrayList<>();

    public BlastOutputTableModel(BlastOutput output) {
        this.output = output;
        for (BlastHit h : output.getHits()) {
            for (BlastHsp hsp : h.getHsps()) {
                rowHits.add(h);
                rowHsps.add(hsp);
            }
        }
    }

    public BlastHsp getBlastHsp(int row) {
        return rowHsps.get(row);
    }

    @Override
    public BlastHit getBlastHit(int row) {
        return rowHits.get(row);
    }

    @Override
    public String getSeqId(int row) {
        return BlastIds.seqId(rowHits.get(row).getOriginalId());
    }

    @Override
    public String getPDBId(int row) {
        return BlastIds.pdbId(rowHits.get(row).getOriginalId());
    }

    @Override
    public boolean isSnp() {
        return output.getDatabase() != null && output.getDatabase().toLowerCase().contains("snp");
    }

    @Override
    public int getRowCount() {
        return rowHsps.size();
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
        BlastHit h = rowHits.get(row);
        BlastHsp s = rowHsps.get(row);
        switch (column) {
        case 0:
            return h.getOriginalId();
        case 1:
            return h.getDescription();
        case 2:
            return s.getEValue();
        case 3:
            return s.getBitScore();
        case 4:
            return s.getAlignmentLength() == 0 ? 0.0 : 100.0 * s.getIdentities() / s.getAlignmentLength();
        case 5:
            return s.getQueryFrom();
        case 6:
            return s.getQueryTo();
        case 7:
            return s.getHitFrom();
        default:
            return s.getHitTo();
        }
    }
}
