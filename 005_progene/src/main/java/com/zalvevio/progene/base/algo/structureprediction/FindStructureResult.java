package com.zalvevio.progene.base.algo.structureprediction;

import java.io.Serializable;

/**
 * A cell of the Find and Model Structure table: a query protein with its best structure match. Shown as a
 * link to the structure (see FindStructureBlastResultHandler).
 */
public class FindStructureResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String sequenceName;
    private final String sequence;
    private final PdbMatch pdbMatch;

    FindStructureResult(String sequenceName, String sequence, PdbMatch pdbMatch) {
        this.sequenceName = sequenceName;
        this.sequence = sequence;
        this.pdbMatch = pdbMatch;
    }

    public String getSequenceName() {
        return sequenceName;
    }

    /** The query's residues. */
    public String getSequence() {
        return sequence;
    }

    public PdbMatch getPdbMatch() {
        return pdbMatch;
    }

    @Override
    public String toString() {
        return pdbMatch.getAccession();
    }
}
