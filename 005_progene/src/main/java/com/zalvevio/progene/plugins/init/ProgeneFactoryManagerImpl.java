/*
 * Supplies the Progene algorithm factory. Each call to getAlgorithmFactory builds a new anonymous
 * factory, and that factory builds a new PairwiseComparisonAlgorithm bound to whichever
 * WorkbenchManager it receives, so nothing is cached between calls.
 */
package com.zalvevio.progene.plugins.init;

import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.algorithms.ProgeneAlgorithmFactory;
import com.zalvevio.api.progene.algorithms.pairwisecomparison.PairwiseComparisonAlgorithmIF;
import com.zalvevio.api.progene.workbench.ProgeneFactoryManager;
import com.zalvevio.progene.algorithms.pairwisecomparison.PairwiseComparisonAlgorithm;

/**
 * Provides the algorithm factory that creates the pairwise comparison algorithm.
 */
public class ProgeneFactoryManagerImpl extends ProgeneFactoryManager {

	public ProgeneAlgorithmFactory getAlgorithmFactory() {
		return new ProgeneAlgorithmFactory() {
			public PairwiseComparisonAlgorithmIF createPairwiseComparisonAlgorithm(WorkbenchManager manager) {
				return new PairwiseComparisonAlgorithm(manager);
			}
		};
	}
}
