// Stand-in for the absent workbench host.
package com.zalvevio.plugins.algorithms;

import com.zalvevio.api.free.algorithms.JoinSequencesAlgorithm;
import com.zalvevio.api.free.workbench.WorkbenchManager;

/** The workbench's Join Sequences (joins the sequences end to end in the order given). */
public class FreeJoinSequencesAlgorithm extends JoinSequencesAlgorithm {
    public FreeJoinSequencesAlgorithm(WorkbenchManager manager) {
        super(manager);
    }
}
