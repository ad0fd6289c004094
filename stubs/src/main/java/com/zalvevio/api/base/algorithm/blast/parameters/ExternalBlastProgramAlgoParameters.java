// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.blast.parameters;

import com.zalvevio.api.base.algorithm.blast.BlastProgram;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** The program of a BLAST run at the NCBI; the other settings come from BlastProgramParameters. */
public class ExternalBlastProgramAlgoParameters extends AlgoParametersInterpreter {
    public static final String PROGRAM = "Program";
    private final Key<String> program;

    public ExternalBlastProgramAlgoParameters(AlgoParameters parameters) {
        super(parameters);
        program = register(new Key<>(PROGRAM, String.class));
        program.setShortDescription("Program");
    }

    @Override
    public String getClassKey() {
        return "external_blast";
    }

    /** The parameter names set on the program step of the wizard. */
    public static Set<String> getKeysForWizard() {
        return new LinkedHashSet<>(Collections.singleton(PROGRAM));
    }

    /** The program; blastn when none is set. */
    public BlastProgram getBlastProgram() {
        String p = program.get();
        return p == null ? BlastProgram.blastn : BlastProgram.valueOf(p);
    }

    public void setBlastProgram(BlastProgram blastProgram) {
        program.put(blastProgram == null ? null : blastProgram.name());
    }

    /** The settings of the current program. */
    public BlastProgramParameters getBlastParameters() {
        return BlastProgramParameters.create(getBlastProgram(), false, getAlgoParameters());
    }
}
