package com.zalvevio.progene.algorithms.assembly;

import com.zalvevio.api.base.math.misc.TripleInt;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.session.FactoryManager;
import com.zalvevio.api.base.util.iterator.IntegerIterator;
import com.zalvevio.api.base.util.iterator.MovableIntegerIterator;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.ConflictResolutionMode;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.LocalAlignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.RefMap;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.ScatteredLocalAlignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceCluster;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceClusterConflictTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceClusterFactory;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceClusterTools;
import com.zalvevio.datatypes.bioinformatics.alignment.FixPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Useful methods for assembly algorithms
 */
public final class AssemblyTools {
    private AssemblyTools() {
    }

    /**
     * Add fix points that represent terminals of a sequence. The terminals are
     * found and set to match on the closes point of the other sequence, if
     * possible. These fix points are useful on their own, and can also be used
     * to determine the best phase of an overlap alignment between two
     * sequences.
     *
     * @param fixPoints        the fix point list to update
     * @param sequence1        a sequence
     * @param sequence2        another sequence
     * @param diagonalDistance extra distance allowed between the terminal fix points and the diagonal
     */
    public static void addEndFixPoints(List<FixPoint> fixPoints, Sequence sequence1, Sequence sequence2, int diagonalDistance) {
        if (fixPoints.size() == 0) {
            return;
        }
        FixPoint fpStart = fixPoints.get(0);
        FixPoint fpEnd = fixPoints.get(fixPoints.size() - 1);

        // The leading offsets are the first fix point's mins; the trailing tails are the lengths
        // left after the last fix point's maxes.
        int start1 = fpStart.minPosition1;
        int start2 = fpStart.minPosition2;
        int end1 = sequence1.getLength() - fpEnd.maxPosition1;
        int end2 = sequence2.getLength() - fpEnd.maxPosition2;

        // Adjust terminals. The diagonal distance keeps the terminal positions
        // within the given distance of the diagonal of the first and last fix points.
        if (start1 > start2) {
            // The sequence with the longer leading offset is pulled back by the other's offset
            // plus diagonalDistance, clamped at 0; the other starts at 0. Example: start1=50,
            // start2=5, distance 10 gives 35 and 0. Equal offsets take the else branch and give 0
            // and 0.
            start1 = start1 - (start2 + diagonalDistance);
            if (start1 < 0) {
                start1 = 0;
            }
            start2 = 0;
        } else {
            start2 = start2 - (start1 + diagonalDistance);
            if (start2 < 0) {
                start2 = 0;
            }
            start1 = 0;
        }
        // fpEnd was read before this insert at index 0, so the shifted indices do not affect it.
        fixPoints.add(0, new FixPoint(start1, start1, start2, start2));

        int newEnd1 = fpEnd.maxPosition1;
        int newEnd2 = fpEnd.maxPosition2;
        // The sequence with the shorter tail runs to its full length. The other is extended by
        // that tail plus diagonalDistance, capped at its length. Example: lengths 100 and 200,
        // maxes 90 and 120 give tails 10 and 80, so the end point is (100, 140).
        if (end1 < end2) {
            newEnd1 = sequence1.getLength();
            newEnd2 = fpEnd.maxPosition2 + end1 + diagonalDistance;
            if (newEnd2 > sequence2.getLength()) {
                newEnd2 = sequence2.getLength();
            }
        } else {
            newEnd2 = sequence2.getLength();
            newEnd1 = fpEnd.maxPosition1 + end2 + diagonalDistance;
            if (newEnd1 > sequence1.getLength()) {
                newEnd1 = sequence1.getLength();
            }
        }
        fixPoints.add(new FixPoint(newEnd1, newEnd1, newEnd2, newEnd2));
    }

    /**
     * Get the maximal end distance of two aligned sequences (an approximation
     * of minimum distance to a corner of the rectangular region determined by
     * both sequences).
     *
     * @param fixPoints the fix point list
     * @param sequence1 a sequence
     * @param sequence2 another sequence
     * @return the end distance
     */
    public static int getEndDistance(List<FixPoint> fixPoints, Sequence sequence1, Sequence sequence2) {
        // With no fix points there is no overlap, so the distance is as large as possible.
        if (fixPoints.size() == 0) {
            return Integer.MAX_VALUE;
        }
        FixPoint fpStart = fixPoints.get(0);
        FixPoint fpEnd = fixPoints.get(fixPoints.size() - 1);

        int start1 = fpStart.minPosition1;
        int start2 = fpStart.minPosition2;
        int end1 = sequence1.getLength() - fpEnd.maxPosition1;
        int end2 = sequence2.getLength() - fpEnd.maxPosition2;

        return getEndDistance(start1, start2, end1, end2);
    }

    /**
     * Get the maximal end distance of two aligned sequences (an approximation
     * of minimum distance to a corner of the rectangular region determined by
     * both sequences).
     *
     * @param alignment two dimensional array describing the alignment of the two sequences
     * @param sequence1 a sequence
     * @param sequence2 another sequence
     * @return the end distance
     */
    public static int getEndDistance(int[][] alignment, Sequence sequence1, Sequence sequence2) {
        int len = alignment.length;

        // Needs at least one row, and the first and last rows must hold non-negative positions.
        // The +1 turns the last aligned index into an exclusive end.
        int start1 = alignment[0][0];
        int start2 = alignment[0][1];
        int end1 = sequence1.getLength() - (alignment[len - 1][0] + 1);
        int end2 = sequence2.getLength() - (alignment[len - 1][1] + 1);

        return getEndDistance(start1, start2, end1, end2);
    }

    /**
     * Helper for the previous functions
     * @return the distance
     */
    private static int getEndDistance(int start1, int start2, int end1, int end2) {
        // The result is the larger of the two smaller offsets. It is small only when the alignment
        // reaches an edge of one sequence at both ends. Example: starts 0 and 40, tails 25 and 3
        // give max(0, 3) = 3.
        int startDist = start1;
        if (start2 < startDist) {
            startDist = start2;
        }
        int endDist = end1;
        if (end2 < endDist) {
            endDist = end2;
        }
        int dist = startDist;
        if (endDist > dist) {
            dist = endDist;
        }
        return dist;
    }

    // Return the score matrix
    public static int[][] getScoreMatrix(int stringency) {
        // Stringency values other than 1 and 2 keep these defaults.
        int mt = 2;
        int tv = -6;
        int ti = -2;
        int un = -2;

        if (stringency == 1) {
            mt = 2;
            tv = -10;
            ti = -6;
            un = -6;
        } else if (stringency == 2) {
            mt = 2;
            tv = -20;
            ti = -16;
            un = -16;
        }
        // A new array is built on every call, so callers may change it. Indices 0..3 score ti
        // between 0 and 2 and between 1 and 3, and tv elsewhere off the diagonal. Index 4 scores
        // un against everything, itself included.
        int[][] scores = {
                {mt, tv, ti, tv, un},
                {tv, mt, tv, ti, un},
                {ti, tv, mt, tv, un},
                {tv, ti, tv, mt, un},
                {un, un, un, un, un}
        };
        return scores;
    }

    /**
     * Returns the affine gap cost depending on the stringency
     * @param stringency stringency of the assembly
     * @return the cost of a gap
     */
    public static int getGapCost(int stringency) {
        // Returned as a positive cost; callers negate it. Stringency values other than 1 and 2
        // give 8.
        int cost = 8;
        if (stringency == 1) {
            cost = 16;
        } else if (stringency == 2) {
            cost = 36;
        }
        return cost;
    }

    /**
     * Create a new cluster from a restriction of an existing cluster
     * @param cluster the old cluster
     * @param matchNumbers a list of matches to keep from the old cluster
     * @param startPos index for the first position to keep in the new cluster
     * @param endPos index for the last position to keep in the new cluster
     * @return new cluster with sub-sequence and matches
     */
    public static SequenceCluster getSubCluster(SequenceCluster cluster, List<Integer> matchNumbers, int startPos, int endPos) {
        // Bounds are clamped to the main sequence, so padded ranges from splitCluster that run
        // past either end are accepted.
        if (startPos < 0) {
            startPos = 0;
        }
        int len = cluster.getMainSequence().getLength();
        if (endPos > len) {
            endPos = len;
        }
        SequenceCluster newCluster = FactoryManager.getInstance().getSequenceClusterFactory().createSequenceCluster();
        newCluster.startNoUndoBlock();
        newCluster.setMainSequence(cluster.getMainSequence().getSubsequence(new Region(startPos, endPos)));
        for (int number : matchNumbers) {
            LocalAlignment ref = (LocalAlignment) cluster.getMatch(number);
            // Copy the residue/gap pattern of the match manually
            boolean[] mainRes = new boolean[ref.getMatchLength()];
            int p = 0;
            MovableIntegerIterator mainSequencePositionIterator = ref.getMainSequencePositionIterator();
            while (mainSequencePositionIterator.hasNext()) {
                mainRes[p] = mainSequencePositionIterator.next() >= 0;
                p++;
            }
            boolean[] matchRes = new boolean[ref.getMatchLength()];
            p = 0;
            MovableIntegerIterator matchSequencePositionIterator = ref.getMatchSequencePositionIterator();
            while (matchSequencePositionIterator.hasNext()) {
                matchRes[p] = matchSequencePositionIterator.next() >= 0;
                p++;
            }
            Sequence newSeq = (Sequence) ref.getSequence().createObject();
            // Main positions shift by the cut start. Match positions keep their own coordinates.
            int newMainStart = ref.getMainStartPosition() - startPos;
            int newMatchStart = ref.getMatchStartPosition();
            LocalAlignment newRef = FactoryManager.getInstance().getSequenceClusterFactory().createLocalAlignment(newSeq, newMainStart, mainRes, newMatchStart, matchRes);
            newCluster.addMatch(newRef);
        }
        newCluster.endNoUndoBlock();

        return newCluster;
    }

    /**
     * Split a cluster into smaller parts based on connectivity in the
     * reference sequence.
     *
     * @param cluster       the cluster
     * @param extraSymbols  how many extra positions to include in each sub-contig
     * @return  a list of split clusters
     */
    public static List<SequenceCluster> splitCluster(SequenceCluster cluster, int extraSymbols) {
        List<TripleInt> intervals = new ArrayList<TripleInt>();
        int n = cluster.getMatchCount();
        for (int i = 0; i < n; i++) {
            ScatteredLocalAlignment match = cluster.getMatch(i);
            int start = match.getMainStartPosition();
            int end = match.getMainEndPosition();
            // Each match interval is widened by extraSymbols on both sides. The index is kept as
            // the third value so the group can refer back to the match.
            intervals.add(new TripleInt(start - extraSymbols, end + extraSymbols, i));
        }
        // The sweep below merges intervals only with the current group, so it relies on the
        // intervals being ordered by start.
        Collections.sort(intervals);
        List<SequenceCluster> results = new ArrayList<SequenceCluster>();
        List<Integer> currentGroup = null;
        int currentStart = -1;
        int currentEnd = -1;
        for (TripleInt ti : intervals) {
            // Touching or overlapping intervals join one group. Example: with extraSymbols 5,
            // matches 0..10 and 18..30 become -5..15 and 13..35 and join. A match at 25..30 would
            // start a new group.
            if (currentGroup != null && currentEnd >= ti.n1) {
                currentEnd = Math.max(currentEnd, ti.n2);
            } else {
                if (currentGroup != null) {
                    results.add(getSubCluster(cluster, currentGroup, currentStart, currentEnd));
                }
                currentStart = ti.n1;
                currentEnd = ti.n2;
                currentGroup = new ArrayList<Integer>();
            }
            currentGroup.add(ti.n3);
        }
        // Flushes the last group. A cluster with no matches gives an empty list.
        if (currentGroup != null) {
            results.add(getSubCluster(cluster, currentGroup, currentStart, currentEnd));
        }
        return results;
    }

    /**
     * Annotate conflicting assembly positions
     *
     * @param contig           the contig
     * @param conflictMode     the conflict resolution mode
     * @param pm               progress monitoring object
     * @throws InterruptedException if thread is interrupted
     * @see SequenceClusterConflictTools
     */
    public static void annotateConflicts(SequenceCluster contig, ConflictResolutionMode conflictMode, Activity pm) throws InterruptedException {
        Set<Integer> conflicts = SequenceClusterConflictTools.getConflictPositions(contig, pm);
        // All features are built first and then added in one no-undo block.
        List<Feature> features = new ArrayList<Feature>();
        for (int p : conflicts) {
            features.add(SequenceClusterConflictTools.getConflictAnnotation(contig, p, conflictMode));
        }
        contig.startNoUndoBlock();
        contig.getMainSequence().addFeatures(features);
        contig.endNoUndoBlock();
    }

    /**
     * Compute the coverage of a contig; roughly the total number of different
     * bases in a single sequence among all positions. This estimation does not
     * account for coverage of different regions due to local alignment.
     *
     * @param cluster the contig to check the coverage of
     * @return the mean number of sequences covering each position
     */
    public static double getAverageCoverage(SequenceCluster cluster) {
        int len = cluster.getMainSequence().getLength();
        double coverage = 0;
        int n = cluster.getMatchCount();

        for (int i = 0; i < n; i++) {
            ScatteredLocalAlignment match = cluster.getMatch(i);
            int start = match.getMainStartPosition();
            int end = match.getMainEndPosition();
            // Each match adds its main span divided by the reference length. Example: length 1000
            // and matches 0..500 and 250..750 give 0.5 + 0.5 = 1.0. No matches give 0.
            coverage += (end - start) / (double) len;
        }
        return coverage;
    }

    /**
     * Join two clusters based on an alignment. Note that the reference
     * sequences for both clusters and the alignment must match.
     * The order of start and end will be preserved, and aligned bases
     * will be set according to majority voting.
     *
     * @param alignment the alignment to join the sequences with
     * @param cluster1  start cluster
     * @param cluster2  end cluster
     * @param pm        progress monitoring object
     * @return the newly generated cluster
     * @throws InterruptedException if thread is interrupted
     */
    public static SequenceCluster joinClusters(int[][] alignment, SequenceCluster cluster1, SequenceCluster cluster2, Activity pm) throws InterruptedException {
        cluster1.startNoUndoBlock();
        cluster2.startNoUndoBlock();
        try {

        int seqLength1 = cluster1.getMainSequence().getLength();
        int seqLength2 = cluster2.getMainSequence().getLength();
        // Maps each old main position to its joined position. Entries left at -1 are filled by
        // setNegativeEntries.
        int[] revMap1 = new int[seqLength1];
        Arrays.fill(revMap1, -1);
        int[] revMap2 = new int[seqLength2];
        Arrays.fill(revMap2, -1);

        // Check the start
        int prefixLength1 = alignment[0][0];
        int prefixLength2 = alignment[0][1];

        // Only the longer prefix is placed before the alignment, at 0..max-1. The shorter one
        // stays unmapped and folds in just before the first aligned column. On a tie, cluster1's
        // prefix is used.
        int maxPrefixLength = prefixLength1;
        if (prefixLength2 > maxPrefixLength) {
            maxPrefixLength = prefixLength2;
            for (int i = 0; i < prefixLength2; i++) {
                revMap2[i] = maxPrefixLength - prefixLength2 + i;
            }
        } else {
            for (int i = 0; i < prefixLength1; i++) {
                revMap1[i] = maxPrefixLength - prefixLength1 + i;
            }
        }

        // Check the end
        int suffixLength1 = seqLength1 - (alignment[alignment.length - 1][0] + 1);
        int suffixLength2 = seqLength2 - (alignment[alignment.length - 1][1] + 1);

        // As with the prefix, only the longer suffix is placed after the last aligned column. On a
        // tie, cluster1's suffix is used.
        int maxSuffixLength = suffixLength1;
        if (suffixLength2 > maxSuffixLength) {
            maxSuffixLength = suffixLength2;
            for (int i = 0; i < suffixLength2; i++) {
                revMap2[seqLength2 - suffixLength2 + i] = maxPrefixLength + alignment.length + i;
            }
        } else {
            for (int i = 0; i < suffixLength1; i++) {
                revMap1[seqLength1 - suffixLength1 + i] = maxPrefixLength + alignment.length + i;
            }
        }

        // Map alignment
        for (int i = 0; i < alignment.length; i++) {
            int pos = alignment[i][0];
            if (pos >= 0) {
                revMap1[pos] = i + maxPrefixLength;
            }
        }
        for (int i = 0; i < alignment.length; i++) {
            int pos = alignment[i][1];
            if (pos >= 0) {
                revMap2[pos] = i + maxPrefixLength;
            }
        }
        setNegativeEntries(revMap1);
        setNegativeEntries(revMap2);

        // cluster1 and cluster2 are changed in place: their matches now use joined coordinates.
        SequenceClusterTools.updateMatches(cluster1, new RefMap(revMap1));
        SequenceClusterTools.updateMatches(cluster2, new RefMap(revMap2));

        SequenceClusterFactory contigFactory = FactoryManager.getInstance().getSequenceClusterFactory();

        // Add sequences and matches
        SequenceCluster newContig = contigFactory.createSequenceCluster();
        newContig.startNoUndoBlock();
        int n = cluster1.getMatchCount();
        for (int i = 0; i < n; i++) {
            ScatteredLocalAlignment match = cluster1.getMatch(i);
            match.getSequence().setContainerObject(null);
            newContig.addMatch(match);
        }
        int n1 = cluster2.getMatchCount();
        for (int i = 0; i < n1; i++) {
            ScatteredLocalAlignment match = cluster2.getMatch(i);
            match.getSequence().setContainerObject(null);
            newContig.addMatch(match);
        }

        // Only the length matters here: maxPrefix + alignment rows + maxSuffix. The symbols come
        // from the VOTE_UNAMBIGUOUS update below.
        byte [] symbols = new byte[maxPrefixLength + alignment.length + maxSuffixLength];
        Sequence mainSequence = FactoryManager.getInstance().getSequenceFactory().createSequence("", "", AlphabetTools.DNATYPE);
        mainSequence.startNoUndoBlock();
        mainSequence.appendSymbols(symbols);
        mainSequence.endNoUndoBlock();

        newContig.setMainSequence(mainSequence);

        newContig.startNoUndoBlock();
        SequenceClusterConflictTools.updateMainSequence(newContig, ConflictResolutionMode.VOTE_UNAMBIGUOUS, pm);
        newContig.endNoUndoBlock();
        newContig.endNoUndoBlock();
        return newContig;
        } finally {
            cluster1.endNoUndoBlock();
            cluster2.endNoUndoBlock();
        }
    }

    /**
     * Helper used by joinClusters
     *
     * @param revMap the reverse map to update
     */
    static void setNegativeEntries(int[] revMap) {
        // Each unmapped entry becomes ~(p + 1), where p is the last mapped target before it (-1 if
        // none). Example: [-1, 3, -1, -1, 7] becomes [-1, 3, -5, -5, 7].
        int p = -1;
        for (int i = 0; i < revMap.length; i++) {
            if (revMap[i] < 0) {
                revMap[i] = ~(p + 1);
            } else {
                p = revMap[i];
            }
        }
    }
}
