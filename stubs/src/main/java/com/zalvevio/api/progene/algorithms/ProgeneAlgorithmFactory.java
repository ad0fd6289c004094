// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.algorithms;

import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.algorithms.pairwisecomparison.PairwiseComparisonAlgorithmIF;

// Each factory overrides the algorithms it provides; the others are refused.
public abstract class ProgeneAlgorithmFactory {
    public PairwiseComparisonAlgorithmIF createPairwiseComparisonAlgorithm(WorkbenchManager manager) {
        throw new UnsupportedOperationException("this factory provides no pairwise comparison algorithm");
    }

    public PairwiseComparisonAlgorithmIF createPairwiseComparisonAlgorithm() {
        return createPairwiseComparisonAlgorithm(WorkbenchManager.getSharedInstance());
    }

    public MotifSearchAlgorithmIF createMotifSearchAlgorithm(WorkbenchManager manager) {
        throw new UnsupportedOperationException("this factory provides no motif search algorithm");
    }
}
