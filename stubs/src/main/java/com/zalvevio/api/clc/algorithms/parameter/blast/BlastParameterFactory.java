// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.parameter.blast;

public abstract class BlastParameterFactory {
    // The settings of a BLAST run at the NCBI, kept in the given parameters.
    public static com.zalvevio.api.base.algorithm.blast.parameters.interfaces.ExternalBlastParameters getExternalBlastParameters(
            com.zalvevio.api.base.algorithm.blast.BlastProgram program, com.zalvevio.api.base.algorithm.parameter.AlgoParameters parameters) {
        return (com.zalvevio.api.base.algorithm.blast.parameters.interfaces.ExternalBlastParameters)
                com.zalvevio.api.base.algorithm.blast.parameters.BlastProgramParameters.create(program, false, parameters);
    }

    // The settings of a local BLAST run, kept in the given parameters.
    public static com.zalvevio.api.base.algorithm.blast.parameters.interfaces.LocalBlastParameters getLocalBlastParameters(
            com.zalvevio.api.base.algorithm.blast.BlastProgram program, com.zalvevio.api.base.algorithm.parameter.AlgoParameters parameters) {
        return (com.zalvevio.api.base.algorithm.blast.parameters.interfaces.LocalBlastParameters)
                com.zalvevio.api.base.algorithm.blast.parameters.BlastProgramParameters.create(program, true, parameters);
    }
}
