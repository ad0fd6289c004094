// Stand-in for the absent workbench host.
package com.zalvevio;

import com.zalvevio.api.base.math.misc.TripleInt;
import com.zalvevio.api.base.process.AbstractProgressMeasurable;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;
import com.zalvevio.datatypes.bioinformatics.alignment.DiagonalSegment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/** Finds words of length k (k-mers) shared by sequences, and the exact matches they seed. */
public class KmerFinder extends AbstractProgressMeasurable {
    private final Alphabet alphabet;
    private final int k;

    public KmerFinder(Alphabet alphabet, int k) {
        this.alphabet = alphabet;
        this.k = k;
    }

    public KmerFinder(int k) {
        this(null, k);
    }

    public int getWordLength() {
        return k;
    }

    /**
     * For each word (coded in base alphabet size, first residue most significant) the positions
     * where the sequence has it, or null; words with ambiguous residues are left out.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public List[] findKmers(Sequence sequence) {
        int size = alphabet == null ? 4 : alphabet.size();
        double words = Math.pow(size, k);
        if (words > (1 << 26)) {
            throw new IllegalArgumentException("Too many words of length " + k + " for an array");
        }
        List[] result = new List[(int) words];
        String s = sequence.getString();
        for (int p = 0; p + k <= s.length(); p++) {
            int code = 0;
            boolean ok = true;
            for (int q = 0; q < k && ok; q++) {
                int idx = index(s.charAt(p + q));
                ok = idx >= 0 && idx < size;
                code = code * size + Math.max(idx, 0);
            }
            if (ok) {
                if (result[code] == null) {
                    result[code] = new ArrayList<Integer>();
                }
                result[code].add(p);
            }
        }
        return result;
    }

    /** Per sequence, the set of its words (with bothStrands, those of its reverse complement too). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public List[] createWordLists(List sequences, boolean bothStrands) {
        List[] lists = new List[sequences.size()];
        for (int i = 0; i < lists.length; i++) {
            Sequence s = (Sequence) sequences.get(i);
            Set<String> words = words(s.getString()).keySet();
            if (bothStrands) {
                words = new LinkedHashSet<>(words);
                words.addAll(words(reverseComplement(s.getString())).keySet());
            }
            lists[i] = new ArrayList<>(words);
        }
        return lists;
    }

    /** findMatchingPairsInRange over all the sequences. */
    @SuppressWarnings("rawtypes")
    public SortedSet<TripleInt> findMatchingPairs(List[] wordLists, int count, List sequences, int minSharedWords) throws InterruptedException {
        return findMatchingPairsInRange(wordLists, count, sequences, 0, sequences.size(), minSharedWords);
    }

    /**
     * Pairs of the sequences from..to-1 (an index of count or more stands for another strand of
     * sequence index % count) with the first count sequences that share at least minSharedWords
     * words; each pair once, as (-shared words, sequence index, other index), so the best come first.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public SortedSet<TripleInt> findMatchingPairsInRange(List[] wordLists, int count, List sequences, int from, int to, int minSharedWords)
            throws InterruptedException {
        Map<String, List<Integer>> index = new HashMap<>();
        for (int t = 0; t < count && t < wordLists.length; t++) {
            for (Object w : wordLists[t]) {
                index.computeIfAbsent((String) w, x -> new ArrayList<>()).add(t);
            }
        }
        SortedSet<TripleInt> pairs = new TreeSet<>();
        for (int q = from; q < to; q++) {
            checkStop();
            setProgress((q - from) / (double) Math.max(1, to - from));
            Set<String> words = q < wordLists.length && q < count ? new HashSet<>(wordLists[q])
                    : words(((Sequence) sequences.get(q)).getString()).keySet();
            int self = q % count;
            Map<Integer, Integer> shared = new TreeMap<>();
            for (String w : words) {
                List<Integer> targets = index.get(w);
                if (targets != null) {
                    for (int t : targets) {
                        if (t > self) {
                            shared.merge(t, 1, Integer::sum);
                        }
                    }
                }
            }
            for (Map.Entry<Integer, Integer> e : shared.entrySet()) {
                if (e.getValue() >= minSharedWords) {
                    pairs.add(new TripleInt(-e.getValue(), q, e.getKey()));
                }
            }
        }
        setProgress(1.0);
        return pairs;
    }

    /**
     * The exact matches of the two sequences seeded by shared words, merged along diagonals, as a
     * chain of diagonal segments (end exclusive) increasing in both sequences and of greatest total length.
     */
    public List<DiagonalSegment> findSeedMatches(Sequence first, Sequence second) {
        String a = first.getString().toUpperCase();
        String b = second.getString().toUpperCase();
        Map<String, List<Integer>> wordsOfA = words(a);
        List<DiagonalSegment> segments = new ArrayList<>();
        Map<Integer, Integer> reachedOnDiagonal = new HashMap<>();
        for (int j = 0; j + k <= b.length(); j++) {
            List<Integer> hits = wordsOfA.get(b.substring(j, j + k));
            if (hits == null) {
                continue;
            }
            for (int i : hits) {
                int diagonal = j - i;
                Integer reached = reachedOnDiagonal.get(diagonal);
                if (reached != null && reached > i) {
                    continue;
                }
                int len = k;
                while (i + len < a.length() && j + len < b.length() && a.charAt(i + len) == b.charAt(j + len)) {
                    len++;
                }
                segments.add(new DiagonalSegment(i, i + len, j, j + len));
                reachedOnDiagonal.put(diagonal, i + len);
            }
        }
        return chain(segments);
    }

    /** The seed matches of the main sequence with the other. */
    public List<DiagonalSegment> findMatches(Sequence main, Sequence other) {
        return findSeedMatches(main, other);
    }

    private static List<DiagonalSegment> chain(List<DiagonalSegment> segments) {
        segments.sort((x, y) -> x.mainStart != y.mainStart ? Integer.compare(x.mainStart, y.mainStart) : Integer.compare(x.matchStart, y.matchStart));
        int n = segments.size();
        int[] score = new int[n];
        int[] prev = new int[n];
        int bestEnd = -1;
        for (int i = 0; i < n; i++) {
            DiagonalSegment s = segments.get(i);
            score[i] = s.mainEnd - s.mainStart;
            prev[i] = -1;
            for (int p = 0; p < i; p++) {
                DiagonalSegment q = segments.get(p);
                if (q.mainEnd <= s.mainStart && q.matchEnd <= s.matchStart && score[p] + s.mainEnd - s.mainStart > score[i]) {
                    score[i] = score[p] + s.mainEnd - s.mainStart;
                    prev[i] = p;
                }
            }
            if (bestEnd < 0 || score[i] > score[bestEnd]) {
                bestEnd = i;
            }
        }
        List<DiagonalSegment> result = new ArrayList<>();
        for (int i = bestEnd; i >= 0; i = prev[i]) {
            result.add(segments.get(i));
        }
        Collections.reverse(result);
        return result;
    }

    /** The positions of each unambiguous word of the text. */
    private Map<String, List<Integer>> words(String text) {
        String s = text.toUpperCase();
        Map<String, List<Integer>> words = new HashMap<>();
        for (int p = 0; p + k <= s.length(); p++) {
            String w = s.substring(p, p + k);
            boolean ok = true;
            for (int q = 0; q < k && ok; q++) {
                int idx = index(w.charAt(q));
                ok = idx >= 0 && idx < (alphabet == null ? 4 : alphabet.size());
            }
            if (ok) {
                words.computeIfAbsent(w, x -> new ArrayList<>()).add(p);
            }
        }
        return words;
    }

    private int index(char c) {
        if (alphabet == null) {
            return "ACGT".indexOf(Character.toUpperCase(c));
        }
        return alphabet.getIndex(c);
    }

    private static String reverseComplement(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = s.length() - 1; i >= 0; i--) {
            char c = Character.toUpperCase(s.charAt(i));
            int k = "ACGTU".indexOf(c);
            sb.append(k < 0 ? c : "TGCAA".charAt(k));
        }
        return sb.toString();
    }
}
