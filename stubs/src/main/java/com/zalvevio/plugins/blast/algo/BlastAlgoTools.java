// Stand-in for the absent workbench host.
package com.zalvevio.plugins.blast.algo;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.free.datatypes.batch.AlgoLog;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;

public abstract class BlastAlgoTools {
    // The history entry a BLAST run adds to its results.
    public static HistoryEntry getHistoryEntry(AlgoLog algoLog, Algo algo, boolean local) {
        return new HistoryEntry((local ? "Local" : "Remote") + " BLAST: " + algo);
    }
}
