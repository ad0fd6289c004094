/*
 * Supplies the concrete algorithm implementations. Each call to getAlgorithmFactory builds a new
 * stateless factory, and each of its two methods constructs a new pairwise-comparison or
 * motif-search algorithm bound to the WorkbenchManager passed in. ProgenePluginInitializer
 * installs an instance of this class as the ProgeneFactoryManager and also reads the static flag
 * below.
 */
package com.zalvevio.progene.plugins.init;

import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.algorithms.MotifSearchAlgorithmIF;
import com.zalvevio.api.progene.algorithms.ProgeneAlgorithmFactory;
import com.zalvevio.api.progene.algorithms.pairwisecomparison.PairwiseComparisonAlgorithmIF;
import com.zalvevio.api.progene.workbench.ProgeneFactoryManager;
import com.zalvevio.progene.algorithms.PairwiseComparisonAlgorithm;
import com.zalvevio.progene.algorithms.motifSearch.MotifSearchAlgorithm;

/**
 * This class Instantiates the algorithm factory
 */
public class AlgorithmFactoryManager extends ProgeneFactoryManager
{
    /**
     * Read once at the start of ProgenePluginInitializer.init. When it is true, init flips
     * NewSequenceActions.enabled at its end; the default false leaves that field alone.
     */
    public static boolean enabled=false;
    
    public ProgeneAlgorithmFactory getAlgorithmFactory()
    {
        return new ProgeneAlgorithmFactory()
        {
            public PairwiseComparisonAlgorithmIF createPairwiseComparisonAlgorithm(WorkbenchManager wbm)
            {
                return new PairwiseComparisonAlgorithm(wbm);
            }

            public MotifSearchAlgorithmIF createMotifSearchAlgorithm(WorkbenchManager wbm)
            {
                return new MotifSearchAlgorithm(wbm);
            }
        };

    }


}
