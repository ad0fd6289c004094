// Stand-in for the absent workbench host.
package com.zalvevio.wb.actions.consensussequenceextraction;

import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutput;

/** What Extract Consensus Sequence accepts. */
public abstract class ExtractConsensusSequenceActionDelegate {
    /**
     * True when query and hits are of one type (blastn, blastp, tblastx). The stand-in's result type
     * does not record the program, so every result is taken.
     */
    public static boolean blastProgramOutputIsSupported(BlastOutput output) {
        return output != null;
    }
}
