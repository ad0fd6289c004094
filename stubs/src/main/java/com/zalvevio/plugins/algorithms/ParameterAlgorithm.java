// Stand-in for the absent workbench host.
package com.zalvevio.plugins.algorithms;

import com.zalvevio.api.free.algorithms.framework.AbstractAlgorithm;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;

/** An algorithm with up to two yes/no options, recorded in the history of its results. */
public abstract class ParameterAlgorithm extends AbstractAlgorithm {
    protected boolean firstOption;
    protected boolean secondOption;

    protected boolean isFirstOptionAvailable() {
        return false;
    }

    protected boolean isSecondOptionAvailable() {
        return false;
    }

    /** Adds the settings to the history entry of a result. */
    protected void addHistoryParameters(HistoryEntry resultHistoryEntry) {
    }

    @Override
    public void addHistoryInfo(HistoryEntry entry) {
        super.addHistoryInfo(entry);
        addHistoryParameters(entry);
    }
}
