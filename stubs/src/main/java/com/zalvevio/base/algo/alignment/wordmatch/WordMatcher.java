// Stand-in for the absent workbench host.
package com.zalvevio.base.algo.alignment.wordmatch;

import com.zalvevio.api.base.math.misc.DoubleInt;
import com.zalvevio.api.base.math.misc.TripleInt;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.datatypes.bioinformatics.alignment.FixPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

// Finds shared words (k-mers of nucleotides A, C, G, T) between sequences.
public class WordMatcher {
    private final int wordLength;
    private Activity activity;

    public WordMatcher(int wordLength) {
        this.wordLength = wordLength;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    // Word code of the word starting at pos, or -1 if it holds anything but A, C, G, T.
    private int code(Sequence s, int pos) {
        int c = 0;
        for (int k = 0; k < wordLength; k++) {
            int r = s.getResidueIndexAt(pos + k);
            if (r < 0 || r > 3) {
                return -1;
            }
            c = (c << 2) | r;
        }
        return c;
    }

    // For each word code, the (sequence index, position) pairs where the word occurs.
    @SuppressWarnings("unchecked")
    public List<DoubleInt>[] getWordLists(List<Sequence> sequences, boolean includeAmbiguous) {
        List<DoubleInt>[] words = new List[1 << (2 * wordLength)];
        for (int i = 0; i < sequences.size(); i++) {
            Sequence s = sequences.get(i);
            for (int p = 0; p + wordLength <= s.getLength(); p++) {
                int c = code(s, p);
                if (c >= 0) {
                    if (words[c] == null) {
                        words[c] = new ArrayList<>();
                    }
                    words[c].add(new DoubleInt(i, p));
                }
            }
        }
        return words;
    }

    // Pairs of sequences sharing at least minMatch words: (-shared words, index in list, index of a word-listed sequence).
    public SortedSet<TripleInt> getMatchPairs(List<DoubleInt>[] words, int sequenceCount, List<Sequence> list, int minMatch) {
        return getMatchPairsForSubList(words, sequenceCount, list, 0, list.size(), minMatch);
    }

    public SortedSet<TripleInt> getMatchPairsForSubList(List<DoubleInt>[] words, int sequenceCount, List<Sequence> list,
            int start, int end, int minMatch) {
        SortedSet<TripleInt> result = new TreeSet<>();
        for (int i = start; i < end; i++) {
            if (activity != null && end > start) {
                activity.setProgress((double) (i - start) / (end - start));
            }
            Sequence s = list.get(i);
            int self = i % sequenceCount;
            Map<Integer, Integer> counts = new HashMap<>();
            for (int p = 0; p + wordLength <= s.getLength(); p++) {
                int c = code(s, p);
                if (c < 0 || words[c] == null) {
                    continue;
                }
                for (DoubleInt w : words[c]) {
                    if (w.n1 > self) {
                        counts.merge(w.n1, 1, Integer::sum);
                    }
                }
            }
            for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
                if (e.getValue() >= minMatch) {
                    result.add(new TripleInt(-e.getValue(), i, e.getKey()));
                }
            }
        }
        return result;
    }

    // Shared words on the most common diagonal, in order along both sequences.
    public List<FixPoint> getFixPoints(Sequence s1, Sequence s2) {
        Map<Integer, List<Integer>> index = new HashMap<>();
        for (int p = 0; p + wordLength <= s1.getLength(); p++) {
            int c = code(s1, p);
            if (c >= 0) {
                index.computeIfAbsent(c, k -> new ArrayList<>()).add(p);
            }
        }
        List<int[]> hits = new ArrayList<>();
        Map<Integer, Integer> diagonals = new HashMap<>();
        for (int q = 0; q + wordLength <= s2.getLength(); q++) {
            int c = code(s2, q);
            List<Integer> ps = c < 0 ? null : index.get(c);
            if (ps != null) {
                for (int p : ps) {
                    hits.add(new int[]{p, q});
                    diagonals.merge(p - q, 1, Integer::sum);
                }
            }
        }
        List<FixPoint> result = new ArrayList<>();
        if (hits.isEmpty()) {
            return result;
        }
        int bestDiagonal = 0, bestCount = -1;
        for (Map.Entry<Integer, Integer> e : diagonals.entrySet()) {
            if (e.getValue() > bestCount) {
                bestCount = e.getValue();
                bestDiagonal = e.getKey();
            }
        }
        int lastEnd1 = -1, lastEnd2 = -1;
        for (int[] h : hits) {
            if (h[0] - h[1] == bestDiagonal && h[0] >= lastEnd1 && h[1] >= lastEnd2) {
                result.add(new FixPoint(h[0], h[0] + wordLength, h[1], h[1] + wordLength));
                lastEnd1 = h[0] + wordLength;
                lastEnd2 = h[1] + wordLength;
            }
        }
        return result;
    }
}
