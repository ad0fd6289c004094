// Stand-in for the absent workbench host.
package com.zalvevio.base.algo.consensussequenceextraction;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.session.ApplicationContext;

/** Extract Consensus Sequence: a consensus per input from the reads or hits aligned to it. */
public class ExtractConsensusSequenceAlgo extends Algo {
    public static final String CLASS_KEY = "extract_consensus_sequence";
    private String outputName;

    public ExtractConsensusSequenceAlgo(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    /** The name of the list of consensus sequences made. */
    public void setOutputName(String outputName) {
        this.outputName = outputName;
    }

    public String getOutputName() {
        return outputName;
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }

    @Override
    public String getName() {
        return "Extract Consensus Sequence";
    }

    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor) throws AlgoException, InterruptedException {
        // The hits of a BLAST result are not readable from the stand-in's result type.
        throw new AlgoException(getName() + ": the BLAST result contents are not available in this build");
    }
}
