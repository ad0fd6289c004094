/*
 * Supplies the Progene algorithm factory: getAlgorithmFactory returns a new anonymous factory on
 * each call, and that factory builds a fresh pairwise-comparison or motif-search algorithm for
 * each request, passing the workbench manager only to the motif search.
 */
package com.zalvevio.progene.plugins.init;

import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.algorithms.MotifSearchAlgorithmIF;
import com.zalvevio.api.progene.algorithms.ProgeneAlgorithmFactory;
import com.zalvevio.api.progene.algorithms.pairwisecomparison.PairwiseComparisonAlgorithmIF;
import com.zalvevio.api.progene.workbench.ProgeneFactoryManager;
import com.zalvevio.progene.algorithms.PairwiseComparisonAlgorithm;
import com.zalvevio.progene.algorithms.motifSearch.MotifSearchAlgorithm;

public class AlgorithmFactoryManager extends ProgeneFactoryManager {


    @Override
    public ProgeneAlgorithmFactory getAlgorithmFactory() {
        return new ProgeneAlgorithmFactory() {

            @Override
            public PairwiseComparisonAlgorithmIF createPairwiseComparisonAlgorithm() {
                return new PairwiseComparisonAlgorithm();
            }


            @Override
            public MotifSearchAlgorithmIF createMotifSearchAlgorithm(WorkbenchManager workbenchManager) {
                return new MotifSearchAlgorithm(workbenchManager);
            }
        };
    }

    /**
     * A static int that this class does not assign; ProgenePluginInitializer reads it at the start
     * of init to decide whether to increment ProgeneCounters.count.
     */
    public static int initialized;
}
