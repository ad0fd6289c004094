// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.newhmm.hmm;

import com.zalvevio.api.clc.algorithms.newhmm.models.SingleFrequencyModel;

public final class HmmTools {
    private HmmTools() {
    }

    /** Adds a pseudo count to every symbol's expected count, before the next EM update. */
    public static void addEmissionPseudoCounts(SingleFrequencyModel model, double pseudoCount) {
        model.addPseudoCounts(pseudoCount);
    }
}
