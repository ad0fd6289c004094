// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster;

import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.base.util.iterator.MovableIntegerIterator;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

// Conflicts between the reads of a contig, and the main sequence voted from them.
public final class SequenceClusterConflictTools {
    private static final String MODE_ANNOTATION = "conflict_resolution_mode";

    private SequenceClusterConflictTools() {
    }

    // Read symbols at each main position: position -> (symbol -> count).
    private static Map<Integer, Map<Byte, Integer>> countSymbols(SequenceCluster cluster) throws InterruptedException {
        Map<Integer, Map<Byte, Integer>> counts = new TreeMap<>();
        for (int i = 0; i < cluster.getMatchCount(); i++) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            LocalAlignment la = cluster.getMatch(i);
            Sequence read = la.getSequence();
            MovableIntegerIterator main = la.getMainSequencePositionIterator();
            MovableIntegerIterator match = la.getMatchSequencePositionIterator();
            while (main.hasNext()) {
                int mp = main.next();
                int sp = match.next();
                if (mp >= 0 && sp >= 0 && sp < read.getLength()) {
                    counts.computeIfAbsent(mp, k -> new TreeMap<>()).merge(read.getResidueIndexAt(sp), 1, Integer::sum);
                }
            }
        }
        return counts;
    }

    // Main positions where the reads disagree with each other or with the main sequence.
    public static Set<Integer> getConflictPositions(SequenceCluster cluster, Activity activity) throws InterruptedException {
        Set<Integer> out = new TreeSet<>();
        Sequence main = cluster.getMainSequence();
        for (Map.Entry<Integer, Map<Byte, Integer>> e : countSymbols(cluster).entrySet()) {
            int p = e.getKey();
            Set<Byte> symbols = e.getValue().keySet();
            boolean differsFromMain = main != null && p < main.getLength() && !symbols.contains(main.getResidueIndexAt(p));
            if (symbols.size() > 1 || differsFromMain) {
                out.add(p);
            }
        }
        return out;
    }

    // A "Conflict" feature at a main position, noting the read symbols and their counts.
    public static Feature getConflictAnnotation(SequenceCluster cluster, int position, ConflictResolutionMode mode) {
        Feature f = new Feature("Conflict", new Region(position, position + 1));
        f.setType("Conflict");
        Map<Byte, Integer> c;
        try {
            c = countSymbols(cluster).get(position);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            c = null;
        }
        Alphabet a = cluster.getMainSequence().getAlphabet();
        if (c != null) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<Byte, Integer> e : c.entrySet()) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(a.getChar(e.getKey())).append(": ").append(e.getValue());
            }
            f.addAnnotation("note", sb.toString());
        }
        f.addAnnotation("resolution", mode == null ? "" : mode.name());
        return f;
    }

    public static ConflictResolutionMode getConflictResolutionModeAnnotation(SequenceCluster cluster) {
        Object o = cluster.getAnnotation(MODE_ANNOTATION);
        return o instanceof ConflictResolutionMode ? (ConflictResolutionMode) o : null;
    }

    public static void setConflictResolutionModeAnnotation(SequenceCluster cluster, ConflictResolutionMode mode) {
        cluster.addAnnotation(MODE_ANNOTATION, mode);
    }

    // Re-votes the main sequence: VOTE_UNAMBIGUOUS takes the most frequent read symbol at each position
    // (ties keep the current symbol); FOLLOW_MAIN leaves the main sequence as it is.
    public static void updateMainSequence(SequenceCluster cluster, ConflictResolutionMode mode, Activity activity) throws InterruptedException {
        Sequence main = cluster.getMainSequence();
        if (main == null || mode == ConflictResolutionMode.FOLLOW_MAIN) {
            return;
        }
        byte[] symbols = main.getSymbols(0, main.getLength());
        for (Map.Entry<Integer, Map<Byte, Integer>> e : countSymbols(cluster).entrySet()) {
            int p = e.getKey();
            if (p >= symbols.length) {
                continue;
            }
            int best = -1;
            byte bestSymbol = symbols[p];
            boolean tie = false;
            for (Map.Entry<Byte, Integer> s : e.getValue().entrySet()) {
                if (s.getValue() > best) {
                    best = s.getValue();
                    bestSymbol = s.getKey();
                    tie = false;
                } else if (s.getValue() == best) {
                    tie = true;
                }
            }
            if (!tie) {
                symbols[p] = bestSymbol;
            }
        }
        main.replaceSymbols(symbols);
    }
}
