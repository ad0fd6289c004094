// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.blast.table;

import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastHit;

/** What a BLAST result table tells about the hit in a row. */
public interface BlastOutputTableModelHitProperties {
    BlastHit getBlastHit(int row);

    /** The hit's sequence id in the database, or null. */
    String getSeqId(int row);

    /** The hit's PDB id, or null if it is not a PDB entry. */
    String getPDBId(int row);

    /** Whether the searched database is a SNP database. */
    boolean isSnp();
}
