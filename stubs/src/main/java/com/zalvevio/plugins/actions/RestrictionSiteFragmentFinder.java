// Stand-in for the absent workbench host.
package com.zalvevio.plugins.actions;

import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter.RestrictionHit;
import com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter.SequenceCutter;
import com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter.SequenceCutterList;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Finds the recognition sites of restriction enzymes (IUPAC patterns) on both strands of a sequence. */
public abstract class RestrictionSiteFragmentFinder {
    /**
     * The sites of each cutter whose site starts in [from, to) (clipped to the sequence); a site is
     * given by the 0-based start of the recognition sequence on the plus strand. Each enzyme's name
     * goes to the list of its cut count: none, one, two, three, or more; the count map gets every
     * enzyme's count, the bit set the cut positions (plus-strand cut after the site start), and
     * cutting enzymes are added to usedCutters. With circular, sites may run across the origin of a
     * circular sequence.
     */
    public static Map<SequenceCutter, List<RestrictionHit>> calculateHits(SequenceCutter[] cutters, Sequence sequence, int from, int to,
            List<String> nonCutters, List<String> singleCutters, List<String> doubleCutters, List<String> tripleCutters,
            List<String> moreCutters, BitSet cutPositions, Map<String, Integer> enzymeToNumOfCuts, boolean circular,
            SequenceCutterList usedCutters, Activity activity) throws InterruptedException {
        String residues = sequence.getString().toUpperCase(Locale.ROOT);
        int length = residues.length();
        boolean wrap = circular && !sequence.isLinear();
        int start = Math.max(0, from);
        int end = Math.min(length, to);
        Map<SequenceCutter, List<RestrictionHit>> result = new LinkedHashMap<>();
        for (int c = 0; c < cutters.length; c++) {
            if (activity != null) {
                activity.checkStop();
                activity.setProgress(c, cutters.length);
            }
            SequenceCutter cutter = cutters[c];
            List<RestrictionHit> hits = findSites(cutter, residues, start, end, wrap);
            int n = hits.size();
            String name = cutter.getName();
            (n == 0 ? nonCutters : n == 1 ? singleCutters : n == 2 ? doubleCutters : n == 3 ? tripleCutters : moreCutters).add(name);
            enzymeToNumOfCuts.put(name, n);
            if (n > 0) {
                result.put(cutter, hits);
                if (!usedCutters.contains(cutter)) {
                    usedCutters.add(cutter);
                }
                int cut = cutter.getCutsOnPlusStrand().length > 0 ? cutter.getCutsOnPlusStrand()[0] : 0;
                for (RestrictionHit h : hits) {
                    int p = h.isOnPosStrand() ? h.getPos() + cut : h.getPos() + cutter.getPattern().length() - cut;
                    if (length > 0) {
                        cutPositions.set(Math.floorMod(p, length));
                    }
                }
            }
        }
        return result;
    }

    /** The sites of one enzyme; the minus strand is searched only when the site is not its own reverse complement. */
    static List<RestrictionHit> findSites(SequenceCutter cutter, String residues, int start, int end, boolean wrap) {
        String pattern = cutter.getPattern().toUpperCase(Locale.ROOT);
        String reverse = reverseComplement(pattern);
        boolean palindrome = pattern.equals(reverse);
        int m = pattern.length();
        int length = residues.length();
        List<RestrictionHit> hits = new ArrayList<>();
        if (m == 0 || length == 0) {
            return hits;
        }
        String text = wrap ? residues + residues.substring(0, Math.min(length, m - 1)) : residues;
        for (int i = start; i < end && i + m <= text.length(); i++) {
            if (matches(pattern, text, i)) {
                hits.add(new RestrictionHit(cutter, i, true));
            }
            if (!palindrome && matches(reverse, text, i)) {
                hits.add(new RestrictionHit(cutter, i, false));
            }
        }
        return hits;
    }

    private static boolean matches(String pattern, String text, int at) {
        for (int k = 0; k < pattern.length(); k++) {
            if (!iupacMatches(pattern.charAt(k), text.charAt(at + k))) {
                return false;
            }
        }
        return true;
    }

    /** Whether the pattern's IUPAC code covers every base the residue's code stands for. */
    static boolean iupacMatches(char code, char residue) {
        String bases = bases(code);
        String r = bases(residue);
        if (r.isEmpty()) {
            return code == residue;
        }
        for (int i = 0; i < r.length(); i++) {
            if (bases.indexOf(r.charAt(i)) < 0) {
                return false;
            }
        }
        return true;
    }

    private static String bases(char code) {
        switch (code) {
            case 'A': return "A";
            case 'C': return "C";
            case 'G': return "G";
            case 'T': case 'U': return "T";
            case 'R': return "AG";
            case 'Y': return "CT";
            case 'S': return "CG";
            case 'W': return "AT";
            case 'K': return "GT";
            case 'M': return "AC";
            case 'B': return "CGT";
            case 'D': return "AGT";
            case 'H': return "ACT";
            case 'V': return "ACG";
            case 'N': return "ACGT";
            default: return "";
        }
    }

    static String reverseComplement(String pattern) {
        StringBuilder sb = new StringBuilder(pattern.length());
        for (int i = pattern.length() - 1; i >= 0; i--) {
            sb.append(complement(pattern.charAt(i)));
        }
        return sb.toString();
    }

    private static char complement(char c) {
        switch (c) {
            case 'A': return 'T';
            case 'T': case 'U': return 'A';
            case 'C': return 'G';
            case 'G': return 'C';
            case 'R': return 'Y';
            case 'Y': return 'R';
            case 'K': return 'M';
            case 'M': return 'K';
            case 'B': return 'V';
            case 'V': return 'B';
            case 'D': return 'H';
            case 'H': return 'D';
            default: return c;
        }
    }
}
