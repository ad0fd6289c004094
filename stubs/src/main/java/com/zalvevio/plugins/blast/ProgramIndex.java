// Stand-in for the absent workbench host.
package com.zalvevio.plugins.blast;

import com.zalvevio.api.base.algorithm.blast.BlastProgram;

public abstract class ProgramIndex {
    private static final String[] PROGRAMS = {"blastn", "blastp", "blastx", "tblastn", "tblastx"};

    // Position of the program in the program list, or -1.
    public static int indexOf(BlastProgram program, boolean local) {
        String name = String.valueOf(program);
        for (int i = 0; i < PROGRAMS.length; i++) {
            if (PROGRAMS[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }
}
