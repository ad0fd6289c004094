// Stand-in for the absent workbench host.
package com.zalvevio.wb.actions.consensussequenceextraction;

import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutput;

import java.util.Locale;

/** What Extract Consensus Sequence accepts. */
public abstract class ExtractConsensusSequenceActionDelegate {
    /** True when query and hits are of one type: not for blastx and tblastn, which compare nucleotides with proteins. */
    public static boolean blastProgramOutputIsSupported(BlastOutput output) {
        if (output == null) {
            return false;
        }
        String program = output.getProgram() == null ? "" : output.getProgram().toLowerCase(Locale.ROOT);
        return !program.equals("blastx") && !program.equals("tblastn");
    }
}
