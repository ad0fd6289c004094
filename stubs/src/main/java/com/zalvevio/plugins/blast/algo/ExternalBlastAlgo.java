// Stand-in for the absent workbench host.
package com.zalvevio.plugins.blast.algo;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.free.workbench.WorkbenchManager;

// Keeps its parameters; the BLAST engine (NCBI BLAST+ programs) is not connected yet.
public class ExternalBlastAlgo extends Algo {
    public ExternalBlastAlgo(WorkbenchManager manager) {
        super(manager);
    }

    @Override
    public String getClassKey() {
        return "com.zalvevio.plugins.blast.algo.ExternalBlastAlgo";
    }

    @Override
    public String getName() {
        return "BLAST at NCBI";
    }

    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor) throws AlgoException, InterruptedException {
        throw new AlgoException(getName() + ": the BLAST engine is not available in this build");
    }
}
