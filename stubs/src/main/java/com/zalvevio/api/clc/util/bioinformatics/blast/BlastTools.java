// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.util.bioinformatics.blast;

import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutput;

public final class BlastTools {
    private BlastTools() {
    }

    /** The NCBI database to fetch hit sequences from: "protein" for protein databases, else "nucleotide". */
    public static String getDatabase(BlastOutput output) {
        String program = output.getProgram() == null ? "" : output.getProgram().toLowerCase();
        return program.equals("blastp") || program.equals("blastx") ? "protein" : "nucleotide";
    }
}
