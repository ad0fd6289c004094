// Stand-in for the absent workbench host.
package com.zalvevio.plugins.algorithms;

import com.zalvevio.api.free.algorithms.JoinSequencesAlgorithm;
import com.zalvevio.api.free.workbench.WorkbenchManager;

// The workbench's own join of sequences.
public class FreeJoinSequencesAlgorithm extends JoinSequencesAlgorithm {
    public FreeJoinSequencesAlgorithm(WorkbenchManager manager) {
        super(manager);
    }
}
