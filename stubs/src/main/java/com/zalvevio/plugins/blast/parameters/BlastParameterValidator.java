// Stand-in for the absent workbench host.
package com.zalvevio.plugins.blast.parameters;

import com.zalvevio.api.base.algorithm.blast.BlastProgram;

// Word size limits of the BLAST+ programs.
public abstract class BlastParameterValidator {
    private static boolean isBlastn(BlastProgram program) {
        return "blastn".equalsIgnoreCase(String.valueOf(program));
    }

    public static int getMinWordSize(BlastProgram program) {
        return isBlastn(program) ? 4 : 2;
    }

    public static int getMaxWordSize(BlastProgram program, boolean local) {
        if (isBlastn(program)) {
            return local ? 1000 : 256;
        }
        return local ? 7 : 6;
    }
}
