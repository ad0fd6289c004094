// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class SequenceClusterTools {
    public static final Comparator<ScatteredLocalAlignment> ALIGNMENT_START_COMPARATOR =
            Comparator.comparingInt(ScatteredLocalAlignment::getMainStartPosition);

    private SequenceClusterTools() {
    }

    // Moves every match to new main-sequence coordinates (old position i becomes map[i]).
    public static void updateMatches(SequenceCluster cluster, RefMap map) {
        for (int i = 0; i < cluster.getMatchCount(); i++) {
            LocalAlignment m = cluster.getMatch(i);
            List<int[]> pairs = new ArrayList<>();
            for (int[] p : m.toPairs()) {
                pairs.add(new int[] {p[0] >= 0 ? map.map(p[0]) : -1, p[1]});
            }
            cluster.setMatch(i, LocalAlignment.fromPairs(m.getSequence(), pairs));
        }
    }

    public static void updateMatches(SequenceCluster cluster, int[] map) {
        updateMatches(cluster, new RefMap(map));
    }
}
