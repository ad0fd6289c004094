// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.free.datatypes.batch.AlgoLog;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;

/** History entries for algorithm runs. */
public final class AlgoHistoryTools {
    private AlgoHistoryTools() {
    }

    /** An entry naming the algorithm, its parameters (with the objects they refer to) and the log. */
    public static HistoryEntry createAlgoHistoryEntryWithReferredObjects(AlgoLog log, Algo algo) {
        StringBuilder sb = new StringBuilder(algo.getName());
        AlgoParameters p = algo.getParameters();
        if (p != null) {
            for (Parameter<?> each : p.asMap().values()) {
                if (each != null) {
                    sb.append("\n").append(each.getShortDescription() == null ? each.getOption() : each.getShortDescription())
                        .append(": ").append(each.getValues());
                }
            }
        }
        if (log != null && log.getText() != null && !log.getText().isEmpty()) {
            sb.append("\n").append(log.getText());
        }
        return new HistoryEntry(sb.toString(), algo.getApplicationContext());
    }
}
