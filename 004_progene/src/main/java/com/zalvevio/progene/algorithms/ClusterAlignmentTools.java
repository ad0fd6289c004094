/*
 * Helpers for pairwise alignment of sequence clusters. They measure and pad the unaligned ends of
 * an alignment, given either as a span list or as a matrix of position pairs, and build the
 * substitution scores used for aligning. They also split a cluster into sub-clusters of
 * overlapping matches, annotate conflict positions, compute coverage, and merge two clusters
 * through an alignment matrix into a new cluster. Every method is static and keeps no state
 * between calls, and the cluster-changing ones wrap their edits in no-undo blocks of the clusters
 * they touch. splitOverlappingGroups builds on extractRegion, and mergeClusters on
 * renumberUnmapped.
 */
package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.math.misc.TripleInt;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.session.FactoryManager;
import com.zalvevio.api.base.util.iterator.IntegerIterator;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.ConflictResolutionMode;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.LocalAlignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.RefMap;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.ScatteredLocalAlignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceCluster;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceClusterConflictTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceClusterTools;
import com.zalvevio.datatypes.bioinformatics.alignment.AlignmentSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class ClusterAlignmentTools {

    private ClusterAlignmentTools() {
    }

    /**
     * Adds one span before the first span and one after the last, so the alignment reaches toward
     * both sequence ends, but only up to padding positions past the shorter overhang. An empty
     * list is left unchanged. The list is changed in place and must allow inserts at both ends.
     */
    public static void addEndPadding(List<AlignmentSpan> spans, Sequence seq1, Sequence seq2, int padding) {
        if (spans.size() == 0) {
            return;
        }
        AlignmentSpan first = spans.get(0);
        AlignmentSpan last = spans.get(spans.size() - 1);
        int diffx = first.fromX;
        int diffy = first.fromY;
        int l1 = seq1.getLength() - last.toX;
        int l2 = seq2.getLength() - last.toY;
        // The sequence with the larger start offset keeps its excess over the other offset minus
        // padding, floored at 0, and the other offset drops to 0. Example: fromX 10, fromY 3 and
        // padding 2 give diffx 5 and diffy 0.
        if (diffx > diffy) {
            diffx -= diffy + padding;
            if (diffx < 0) {
                diffx = 0;
            }
            diffy = 0;
        } else {
            diffy -= diffx + padding;
            if (diffy < 0) {
                diffy = 0;
            }
            diffx = 0;
        }
        spans.add(0, new AlignmentSpan(diffx, diffx, diffy, diffy));
        int lftx = last.toX;
        int lfty = last.toY;
        // The sequence with less left over is taken to its end, and the other advances by that
        // same amount plus padding, capped at its length. Example: lengths 100 and 200, last ends
        // 95 and 150, padding 2 give l1 5, l2 50, lftx 100 and lfty 157. Equal remainders take the
        // else branch.
        if (l1 < l2) {
            lftx = seq1.getLength();
            lfty = last.toY + l1 + padding;
            if (lfty > seq2.getLength()) {
                lfty = seq2.getLength();
            }
        } else {
            lfty = seq2.getLength();
            lftx = last.toX + l2 + padding;
            if (lftx > seq1.getLength()) {
                lftx = seq1.getLength();
            }
        }
        spans.add(new AlignmentSpan(lftx, lftx, lfty, lfty));
    }

    /**
     * An empty list gives Integer.MAX_VALUE, so it ranks farther from the ends than any real
     * alignment. Otherwise the first span's start offsets and the remainders after the last span
     * feed alignmentEndDistance.
     */
    public static int listEndDistance(List<AlignmentSpan> spans, Sequence seq1, Sequence seq2) {
        if (spans.size() == 0) {
            return Integer.MAX_VALUE;
        }
        AlignmentSpan first = spans.get(0);
        AlignmentSpan last = spans.get(spans.size() - 1);
        return ClusterAlignmentTools.alignmentEndDistance(first.fromX, first.fromY, seq1.getLength() - last.toX, seq2.getLength() - last.toY);
    }

    /**
     * Each row of al holds one position per sequence. The last row's positions are inclusive,
     * hence the +1 before taking the remainders. al needs at least one row, or al[0] throws.
     */
    public static int matrixEndDistance(int[][] al, Sequence seq1, Sequence seq2) {
        int llx = al.length;
        return ClusterAlignmentTools.alignmentEndDistance(al[0][0], al[0][1], seq1.getLength() - (al[llx - 1][0] + 1), seq2.getLength() - (al[llx - 1][1] + 1));
    }

    // Larger of the shorter leading overhang and the shorter trailing overhang
    private static int alignmentEndDistance(int fs1, int fs2, int fe1, int fe2) {
        int startGap = fs1;
        if (fs2 < startGap) {
            startGap = fs2;
        }
        int endGap = fe1;
        if (fe2 < endGap) {
            endGap = fe2;
        }
        // Example: starts 3 and 7 with remainders 10 and 4 give startGap 3, endGap 4 and result 4.
        int result = startGap;
        if (endGap > result) {
            result = endGap;
        }
        return result;
    }

    /**
     * Builds a 5x5 score table. Equal indices 0 to 3 score match, the pairs 0/2 and 1/3 score
     * transition, and other pairs among 0 to 3 score transversion. Every cell of row and column 4,
     * including its diagonal, scores other. gapSymbols 1 or 2 select harsher penalties; any other
     * value keeps the first set.
     */
    public static int[][] createScoringMatrix(int gapSymbols) {
        int match = 2;
        int transversion = -6;
        int transition = -2;
        int other = -2;
        if (gapSymbols == 1) {
            match = 2;
            transversion = -10;
            transition = -6;
            other = -6;
        } else if (gapSymbols == 2) {
            match = 2;
            transversion = -20;
            transition = -16;
            other = -16;
        }
        int[][] matrix = new int[5][];
        matrix[0] = new int[]{match, transversion, transition, transversion, other};
        matrix[1] = new int[]{transversion, match, transversion, transition, other};
        matrix[2] = new int[]{transition, transversion, match, transversion, other};
        matrix[3] = new int[]{transversion, transition, transversion, match, other};
        matrix[4] = new int[]{other, other, other, other, other};
        return matrix;
    }

    /**
     * Maps 1 to 16, 2 to 36 and every other value to 8.
     */
    public static int symbolBitWidth(int sc) {
        return sc == 1 ? 16 : (sc == 2 ? 36 : 8);
    }

    /**
     * Builds a new cluster whose main sequence is sc's main sequence cut to the clamped range left
     * to right. It holds the listed matches of sc, rebuilt with main-sequence starts relative to
     * left.
     */
    public static SequenceCluster extractRegion(SequenceCluster sc, List<Integer> matches, int left, int right) {
        if (left < 0) {
            left = 0;
        }
        int length = sc.getMainSequence().getLength();
        if (right > length) {
            right = length;
        }
        SequenceCluster cl = FactoryManager.getInstance().getSequenceClusterFactory().createSequenceCluster();
        cl.startNoUndoBlock();
        cl.setMainSequence(sc.getMainSequence().getSubsequence(new Region(left, right)));
        for (Integer i : matches) {
            LocalAlignment match = (LocalAlignment) sc.getMatch(i);
            // One flag per alignment column, true where the column has a main-sequence position
            // and false where the iterator gives a negative value. The iterator must yield no more
            // than getMatchLength values, or the array index overflows.
            boolean[] mat = new boolean[match.getMatchLength()];
            int n = 0;
            IntegerIterator it = match.getMainSequencePositionIterator();
            while (it.hasNext()) {
                int npos = it.next();
                mat[n] = npos >= 0;
                ++n;
            }
            // The same per-column flags, built from the match sequence's positions.
            boolean[] ins = new boolean[match.getMatchLength()];
            n = 0;
            it = match.getMatchSequencePositionIterator();
            while (it.hasNext()) {
                int npos = it.next();
                ins[n] = npos >= 0;
                ++n;
            }
            Sequence newseq = (Sequence) match.getSequence().createObject();
            // Example: with left 40, a match starting at main position 55 starts at 15 in the new
            // cluster, while its match-sequence start is kept.
            int mainstart = match.getMainStartPosition() - left;
            int matchstart = match.getMatchStartPosition();
            cl.addMatch(FactoryManager.getInstance().getSequenceClusterFactory().createLocalAlignment(newseq, mainstart, mat, matchstart, ins));
        }
        cl.endNoUndoBlock();
        return cl;
    }

    /**
     * Widens each match's main-sequence range by fuzziness on both sides and sweeps the ranges in
     * sorted order. Ranges that touch or overlap the current group's end join that group. Each
     * group's combined range and match indices then go to extractRegion, which clamps negative
     * starts. An empty cluster gives an empty list.
     */
    public static List<SequenceCluster> splitOverlappingGroups(SequenceCluster sc, int fuzziness) {
        List<TripleInt> ranges = new ArrayList<TripleInt>();
        int matchCount = sc.getMatchCount();
        for (int n = 0; n < matchCount; n++) {
            ScatteredLocalAlignment match = sc.getMatch(n);
            ranges.add(new TripleInt(match.getMainStartPosition() - fuzziness, match.getMainEndPosition() + fuzziness, n));
        }
        Collections.sort(ranges);
        List<SequenceCluster> rv = new ArrayList<SequenceCluster>();
        List<Integer> matches = null;
        int start = -1;
        int end = -1;
        for (TripleInt ti : ranges) {
            // Example with fuzziness 5: matches over 10..20, 22..40 and 60..70 become 5..25,
            // 17..45 and 55..75. Since 25 >= 17, the first two join as 5..45, while 55 > 45 starts
            // a second group.
            if (matches != null && end >= ti.n1) {
                end = Math.max(end, ti.n2);
            } else {
                if (matches != null) {
                    rv.add(ClusterAlignmentTools.extractRegion(sc, matches, start, end));
                }
                start = ti.n1;
                end = ti.n2;
                matches = new ArrayList<Integer>();
            }
            matches.add(new Integer(ti.n3));
        }
        // Emits the last open group, because the loop only emits a group when a later range starts
        // a new one.
        if (matches != null) {
            rv.add(ClusterAlignmentTools.extractRegion(sc, matches, start, end));
        }
        return rv;
    }

    /**
     * Builds every annotation first, then adds them as features in one call inside a single
     * no-undo block of cl.
     */
    public static void annotateConflicts(SequenceCluster cl, ConflictResolutionMode cmode, Activity parent) throws InterruptedException {
        Set<Integer> conflicts = SequenceClusterConflictTools.getConflictPositions(cl, parent);
        List anns = new ArrayList();
        for (Integer pos : conflicts) {
            anns.add(SequenceClusterConflictTools.getConflictAnnotation(cl, pos, cmode));
        }
        cl.startNoUndoBlock();
        cl.getMainSequence().addFeatures(anns);
        cl.endNoUndoBlock();
    }

    /**
     * Sums each match's main-sequence span as a fraction of the main sequence length, so
     * overlapping matches can push the result above 1. Example: length 100 and spans of 50 and 30
     * give 0.8. No matches give 0.0. With a zero-length main sequence, the floating division
     * yields infinity or NaN.
     */
    public static double getCoverage(SequenceCluster scl) {
        int maxpos = scl.getMainSequence().getLength();
        double acc = 0.0;
        int matchCount = scl.getMatchCount();
        for (int i = 0; i < matchCount; i++) {
            ScatteredLocalAlignment match = scl.getMatch(i);
            int st = match.getMainStartPosition();
            acc += (double) (match.getMainEndPosition() - st) / maxpos;
        }
        return acc;
    }

    /**
     * Each alignment row pairs a main-sequence position of sc1 with one of sc2, a negative value
     * marking a gap. left1 and left2 map old positions to merged columns: the longer unaligned
     * prefix first, then one column per row, then the longer unaligned suffix. Both clusters'
     * matches are renumbered through these maps and moved into a new cluster, whose main sequence
     * is then passed to updateMainSequence with VOTE_UNAMBIGUOUS.
     */
    public static SequenceCluster mergeClusters(int[][] alignment, SequenceCluster sc1, SequenceCluster sc2, Activity parent) throws InterruptedException {
        sc1.startNoUndoBlock();
        sc2.startNoUndoBlock();
        try {
        int l1 = sc1.getMainSequence().getLength();
        int l2 = sc2.getMainSequence().getLength();
        int[] left1 = new int[l1];
        Arrays.fill(left1, -1);
        int[] left2 = new int[l2];
        Arrays.fill(left2, -1);
        int fs1 = alignment[0][0];
        int fs2 = alignment[0][1];
        // The longer unaligned prefix is placed in front of the aligned block
        int unaligned = fs1;
        if (fs2 > fs1) {
            unaligned = fs2;
            for (int i = 0; i < fs2; i++) {
                left2[i] = unaligned - fs2 + i;
            }
        } else {
            for (int i = 0; i < fs1; i++) {
                left1[i] = unaligned - fs1 + i;
            }
        }
        // Example: lengths 10 and 12 with rows from (2,0) to (9,7) give unaligned 2, e1 0 and e2
        // 4. So sc1 positions 0 and 1 go to columns 0 and 1, sc2 positions 8 to 11 go to columns
        // 10 to 13, and the merged length is 14.
        int e1 = l1 - (alignment[alignment.length - 1][0] + 1);
        int e2 = l2 - (alignment[alignment.length - 1][1] + 1);
        // The longer unaligned suffix is placed after the aligned block
        int trailing = e1;
        if (e2 > e1) {
            trailing = e2;
            for (int i = 0; i < e2; i++) {
                left2[l2 - e2 + i] = unaligned + alignment.length + i;
            }
        } else {
            for (int i = 0; i < e1; i++) {
                left1[l1 - e1 + i] = unaligned + alignment.length + i;
            }
        }
        // Aligned positions follow the prefix. A later row naming the same position overwrites the
        // earlier entry.
        for (int i = 0; i < alignment.length; i++) {
            int lv = alignment[i][0];
            if (lv >= 0) {
                left1[lv] = i + unaligned;
            }
        }
        for (int i = 0; i < alignment.length; i++) {
            int lv = alignment[i][1];
            if (lv >= 0) {
                left2[lv] = i + unaligned;
            }
        }
        // Positions in the shorter overhangs, and positions no row names, are still -1 here.
        // Renumbering encodes them before the maps reach updateMatches.
        ClusterAlignmentTools.renumberUnmapped(left1);
        ClusterAlignmentTools.renumberUnmapped(left2);
        SequenceClusterTools.updateMatches(sc1, new RefMap(left1));
        SequenceClusterTools.updateMatches(sc2, new RefMap(left2));
        SequenceCluster rv = FactoryManager.getInstance().getSequenceClusterFactory().createSequenceCluster();
        rv.startNoUndoBlock();
        int matchCount1 = sc1.getMatchCount();
        for (int i2 = 0; i2 < matchCount1; i2++) {
            ScatteredLocalAlignment al = sc1.getMatch(i2);
            // Each match's sequence is detached from its former container before it is added to
            // the new cluster.
            al.getSequence().setContainerObject(null);
            rv.addMatch(al);
        }
        int matchCount2 = sc2.getMatchCount();
        for (int i2 = 0; i2 < matchCount2; i2++) {
            ScatteredLocalAlignment al = sc2.getMatch(i2);
            al.getSequence().setContainerObject(null);
            rv.addMatch(al);
        }
        // Sized unaligned + alignment.length + trailing, the same column count the maps were built
        // on.
        byte[] mainseq = new byte[unaligned + alignment.length + trailing];
        Sequence s = FactoryManager.getInstance().getSequenceFactory().createSequence("", "", AlphabetTools.DNATYPE);
        s.startNoUndoBlock();
        s.appendSymbols(mainseq);
        s.endNoUndoBlock();
        rv.setMainSequence(s);
        rv.startNoUndoBlock();
        SequenceClusterConflictTools.updateMainSequence(rv, ConflictResolutionMode.VOTE_UNAMBIGUOUS, parent);
        rv.endNoUndoBlock();
        // Closes the outer block opened right after rv was created; the pair around
        // updateMainSequence is nested inside it.
        rv.endNoUndoBlock();
        return rv;
        } finally {
            // Runs even when a step inside the try throws, closing the blocks opened on sc1 and
            // sc2.
            sc1.endNoUndoBlock();
            sc2.endNoUndoBlock();
        }
    }

    /**
     * Example: [-1, 3, -1, -1, 7] becomes [-1, 3, -5, -5, 7], since ~0 is -1 and ~4 is -5. The
     * complement keeps every encoded value negative, so it cannot be mistaken for a mapped
     * position.
     */
    static void renumberUnmapped(int[] matrix) {
        int val = -1;
        for (int n = 0; n < matrix.length; n++) {
            if (matrix[n] < 0) {
                // Unmapped positions encode the slot after the last mapped position
                matrix[n] = ~(val + 1);
            } else {
                val = matrix[n];
            }
        }
    }
}
