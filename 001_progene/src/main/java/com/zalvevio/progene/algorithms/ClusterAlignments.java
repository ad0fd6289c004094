/*
 * Static helpers for pairwise alignment segments and for sequence clusters, where a cluster holds
 * a main sequence and matches placed along it. The segment helpers measure unaligned overhangs at
 * the ends and pad a segment list with zero-length anchors. scoreMatrix and encodingBits choose
 * parameters from an integer match type. The cluster helpers cut a cluster into groups of nearby
 * matches through extractRegion, attach conflict annotations, measure coverage, and merge two
 * clusters along a column alignment of their main sequences. Cluster edits are wrapped in
 * startNoUndoBlock/endNoUndoBlock pairs.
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
import com.zalvevio.datatypes.bioinformatics.alignment.AlignmentSegment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class ClusterAlignments {
    private ClusterAlignments() {
    }

    /**
     * Inserts a zero-length segment at the front and appends one at the back. On the side with
     * more overhang, the padded alignment then reaches the sequence end with at most freeLength of
     * extra overhang. List segment ends are exclusive, because the end overhang is length minus
     * mainEnd. Example at the start: mainStart 50, matchStart 10 and freeLength 5 give an anchor
     * at main 35, match 0. That leaves 15 main symbols against 10 match symbols before the first
     * segment. An empty list gets no anchors.
     */
    public static void extendEnds(List<AlignmentSegment> segmentList, Sequence mainSequence, Sequence matchSequence, int freeLength) {
        if (segmentList.size() == 0) {
            return;
        }
        AlignmentSegment firstSegment = segmentList.get(0);
        AlignmentSegment lastSegment = segmentList.get(segmentList.size() - 1);
        int mainStartFreeLength = firstSegment.mainStart;
        int matchStartFreeLength = firstSegment.matchStart;
        int mainEndFreeLength = mainSequence.getLength() - lastSegment.mainEnd;
        int matchEndFreeLength = matchSequence.getLength() - lastSegment.matchEnd;
        int mainPos;
        int matchPos;
        // On a tie the else branch runs: matchPos becomes -freeLength, which is clamped to 0, so
        // the front anchor sits at 0, 0.
        if (mainStartFreeLength > matchStartFreeLength) {
            mainPos = mainStartFreeLength - (matchStartFreeLength + freeLength);
            if (mainPos < 0) {
                mainPos = 0;
            }
            matchPos = 0;
        } else {
            matchPos = matchStartFreeLength - (mainStartFreeLength + freeLength);
            if (matchPos < 0) {
                matchPos = 0;
            }
            mainPos = 0;
        }
        segmentList.add(0, new AlignmentSegment(mainPos, mainPos, matchPos, matchPos));
        // Example: main length 100 with mainEnd 95 (5 free), match length 80 with matchEnd 40 (40
        // free), and freeLength 5. The anchor goes at main 100, match 40 + 5 + 5 = 50. It is
        // clamped to 80 if it would pass the match end.
        if (mainEndFreeLength < matchEndFreeLength) {
            mainPos = mainSequence.getLength();
            matchPos = lastSegment.matchEnd + mainEndFreeLength + freeLength;
            if (matchPos > matchSequence.getLength()) {
                matchPos = matchSequence.getLength();
            }
        } else {
            matchPos = matchSequence.getLength();
            mainPos = lastSegment.mainEnd + matchEndFreeLength + freeLength;
            if (mainPos > mainSequence.getLength()) {
                mainPos = mainSequence.getLength();
            }
        }
        segmentList.add(new AlignmentSegment(mainPos, mainPos, matchPos, matchPos));
    }

    /**
     * Returns the larger of the smaller leading overhang and the smaller trailing overhang. A
     * small value therefore means both the start and the end are short on at least one sequence.
     * An empty list returns Integer.MAX_VALUE, so it never counts as reaching the ends.
     */
    public static int freeEndLength(List<AlignmentSegment> segmentList, Sequence mainSequence, Sequence matchSequence) {
        if (segmentList.size() == 0) {
            return Integer.MAX_VALUE;
        }
        AlignmentSegment firstSegment = segmentList.get(0);
        AlignmentSegment lastSegment = segmentList.get(segmentList.size() - 1);
        int mainStartFreeLength = firstSegment.mainStart;
        int matchStartFreeLength = firstSegment.matchStart;
        int mainEndFreeLength = mainSequence.getLength() - lastSegment.mainEnd;
        int matchEndFreeLength = matchSequence.getLength() - lastSegment.matchEnd;
        return minOfFour(mainStartFreeLength, matchStartFreeLength, mainEndFreeLength, matchEndFreeLength);
    }

    /**
     * Same measure for segments given as rows of inclusive positions, with main in column 0 and
     * match in column 1, hence the +1 on the last row. Example: main length 100 with last row [97,
     * 60] and match length 61 gives 2 and 0 free at the end.
     */
    public static int freeEndLength(int[][] segments, Sequence mainSequence, Sequence matchSequence) {
        int n = segments.length;
        int mainStartFreeLength = segments[0][0];
        int matchStartFreeLength = segments[0][1];
        int mainEndFreeLength = mainSequence.getLength() - (segments[n - 1][0] + 1);
        int matchEndFreeLength = matchSequence.getLength() - (segments[n - 1][1] + 1);
        return minOfFour(mainStartFreeLength, matchStartFreeLength, mainEndFreeLength, matchEndFreeLength);
    }

    // Larger of min(a1, a2) and min(a3, a4)
    private static int minOfFour(int a1, int a2, int a3, int a4) {
        // Example: (4, 9, 12, 3) gives minA 4 and minB 3, and returns 4.
        int minA = a1;
        if (a2 < minA) {
            minA = a2;
        }
        int minB = a3;
        if (a4 < minB) {
            minB = a4;
        }
        int min = minA;
        if (minB > min) {
            min = minB;
        }
        return min;
    }

    /**
     * Builds a symmetric 5x5 score table indexed by symbol codes 0 to 3, where index 4 scores END
     * against everything, including itself. The pairs 0/2 and 1/3 get OPEN instead of MISMATCH.
     * matchType 1 and 2 raise the mismatch and OPEN/END penalties. Any other value keeps the
     * defaults 2, -6, -2, -2.
     */
    public static int[][] scoreMatrix(int matchType) {
        int MATCH = 2;
        int MISMATCH = -6;
        int OPEN = -2;
        int END = -2;
        if (matchType == 1) {
            MATCH = 2;
            MISMATCH = -10;
            OPEN = -6;
            END = -6;
        } else if (matchType == 2) {
            MATCH = 2;
            MISMATCH = -20;
            OPEN = -16;
            END = -16;
        }
        int[][] scoreMatrix = new int[5][];
        scoreMatrix[0] = new int[]{MATCH, MISMATCH, OPEN, MISMATCH, END};
        scoreMatrix[1] = new int[]{MISMATCH, MATCH, MISMATCH, OPEN, END};
        scoreMatrix[2] = new int[]{OPEN, MISMATCH, MATCH, MISMATCH, END};
        scoreMatrix[3] = new int[]{MISMATCH, OPEN, MISMATCH, MATCH, END};
        scoreMatrix[4] = new int[]{END, END, END, END, END};
        return scoreMatrix;
    }

    /**
     * Gives 8, 16 or 36 and follows the same matchType branches as scoreMatrix; any value other
     * than 1 or 2 yields 8.
     */
    public static int encodingBits(int matchType) {
        int encodingBits = 8;
        if (matchType == 1) {
            encodingBits = 16;
        } else if (matchType == 2) {
            encodingBits = 36;
        }
        return encodingBits;
    }

    /**
     * Builds a new cluster whose main sequence is the subsequence from mainStart to mainEnd, after
     * clamping both to the main sequence. Each chosen match is rebuilt from two boolean masks of
     * getMatchLength entries, filled one iterator step at a time. A mask entry is true where that
     * iterator reports a position of zero or more. The rebuilt match has its main start shifted by
     * -mainStart, while its match start is kept. Every listed match must be a LocalAlignment for
     * the cast to succeed.
     */
    public static SequenceCluster extractRegion(SequenceCluster cluster, List<Integer> matchIndices, int mainStart, int mainEnd) {
        if (mainStart < 0) {
            mainStart = 0;
        }
        int mainLength = cluster.getMainSequence().getLength();
        if (mainEnd > mainLength) {
            mainEnd = mainLength;
        }
        SequenceCluster subCluster = FactoryManager.getInstance().getSequenceClusterFactory().createSequenceCluster();
        subCluster.startNoUndoBlock();
        Sequence subSequence = cluster.getMainSequence().getSubsequence(new Region(mainStart, mainEnd));
        subCluster.setMainSequence(subSequence);
        Iterator i = matchIndices.iterator();
        while (i.hasNext()) {
            int index = ((Integer) i.next()).intValue();
            LocalAlignment oldMatch = (LocalAlignment)cluster.getMatch(index);
            boolean[] includedInMain = new boolean[oldMatch.getMatchLength()];
            int p = 0;
            IntegerIterator j = oldMatch.getMainSequencePositionIterator();
            while (j.hasNext()) {
                includedInMain[p] = j.next() >= 0;
                p++;
            }
            boolean[] includedInMatch = new boolean[oldMatch.getMatchLength()];
            p = 0;
            IntegerIterator k = oldMatch.getMatchSequencePositionIterator();
            while (k.hasNext()) {
                includedInMatch[p] = k.next() >= 0;
                p++;
            }
            subCluster.addMatch(FactoryManager.getInstance().getSequenceClusterFactory().createLocalAlignment((Sequence)oldMatch.getSequence().createObject(), oldMatch.getMainStartPosition() - mainStart, includedInMain, oldMatch.getMatchStartPosition(), includedInMatch));
        }
        subCluster.endNoUndoBlock();
        return subCluster;
    }

    /**
     * Groups matches whose main ranges, widened by blockSeparation on each side, overlap or touch,
     * and returns one sub-cluster per group. The sweep keeps a running group and absorbs the next
     * widened range when that range starts at or before currentEnd. Example with blockSeparation
     * 10: ranges [100, 200] and [215, 300] widen to [90, 210] and [205, 310]. Since 210 >= 205,
     * both land in one group cut from 90 to 310.
     */
    public static List<SequenceCluster> splitIntoGroups(SequenceCluster cluster, int blockSeparation) {
        List<TripleInt> scatteredSegments = new ArrayList<TripleInt>();
        int matchCount = cluster.getMatchCount();
        for (int index = 0; index < matchCount; index++) {
            ScatteredLocalAlignment alignedSegment = cluster.getMatch(index);
            int scatteredSegmentStart = alignedSegment.getMainStartPosition();
            int scatteredSegmentEnd = alignedSegment.getMainEndPosition();
            // The match index rides along as the third value so it survives the sort.
            scatteredSegments.add(new TripleInt(scatteredSegmentStart - blockSeparation, scatteredSegmentEnd + blockSeparation, index));
        }
        Collections.sort(scatteredSegments);
        List<SequenceCluster> subClusters = new ArrayList<SequenceCluster>();
        List<Integer> currentIndices = null;
        int currentStart = -1;
        int currentEnd = -1;
        Iterator i2 = scatteredSegments.iterator();
        while (i2.hasNext()) {
            TripleInt scatteredSegment = (TripleInt)i2.next();
            if (currentIndices != null && currentEnd >= scatteredSegment.n1) {
                currentEnd = Math.max(currentEnd, scatteredSegment.n2);
            } else {
                // A gap closes the current group; the null check skips this for the very first
                // range.
                if (currentIndices != null) {
                    // extractRegion clamps the widened bounds. Padding past either end of the main
                    // sequence is therefore dropped, and each sub-cluster keeps up to
                    // blockSeparation of flank around its matches.
                    subClusters.add(extractRegion(cluster, currentIndices, currentStart, currentEnd));
                }
                currentStart = scatteredSegment.n1;
                currentEnd = scatteredSegment.n2;
                currentIndices = new ArrayList<Integer>();
            }
            currentIndices.add(new Integer(scatteredSegment.n3));
        }
        // Flushes the last open group; a cluster with no matches yields an empty list.
        if (currentIndices != null) {
            subClusters.add(extractRegion(cluster, currentIndices, currentStart, currentEnd));
        }
        return subClusters;
    }

    /**
     * Collects every conflict position first, then builds one annotation per position under the
     * given mode. Only after that does it add all features to the main sequence in one no-undo
     * block. The conflict search therefore runs before any feature is added, and an
     * InterruptedException from it leaves the sequence without new features.
     */
    public static void annotateConflicts(SequenceCluster sequenceCluster, ConflictResolutionMode mode, Activity controller) throws InterruptedException {
        Set conflictPositions = SequenceClusterConflictTools.getConflictPositions(sequenceCluster, controller);
        List annotations = new ArrayList<>();
        Iterator i = conflictPositions.iterator();
        while (i.hasNext()) {
            annotations.add(SequenceClusterConflictTools.getConflictAnnotation(sequenceCluster, (Integer) i.next(), mode));
        }
        sequenceCluster.startNoUndoBlock();
        sequenceCluster.getMainSequence().addFeatures(annotations);
        sequenceCluster.endNoUndoBlock();
    }

    /**
     * Sums each match's main span as a fraction of the main length. Overlapping stretches are
     * counted once per match, so the result can exceed 1. Example: main length 1000 with matches
     * over [0, 300) and [200, 600) gives 0.3 + 0.4 = 0.7, with 200..300 counted twice. No matches
     * gives 0.0.
     */
    public static double coverage(SequenceCluster sequenceCluster) {
        Sequence mainSequence = sequenceCluster.getMainSequence();
        int mainLength = mainSequence.getLength();
        double sum = 0.0;
        int i = 0;
        int n = sequenceCluster.getMatchCount();
        while (i < n) {
            ScatteredLocalAlignment segment = sequenceCluster.getMatch(i);
            int segmentStart = segment.getMainStartPosition();
            int segmentEnd = segment.getMainEndPosition();
            sum += (double)(segmentEnd - segmentStart) / (double)mainLength;
            ++i;
        }
        return sum;
    }

    /**
     * Builds a cluster whose main sequence spans both inputs joined along the alignment. Each
     * alignment row holds a main1 position in [0] and a main2 position in [1], and a negative
     * entry is a gap. Column i lands at merged position mergedPos + i, and the longer trailing
     * overhang follows the last column. updateMatches remaps the matches of cluster1 and cluster2
     * in place, and those same match objects are added to the merged cluster.
     */
    public static SequenceCluster mergeClusters(int[][] alignment, SequenceCluster cluster1, SequenceCluster cluster2, Activity controller) throws InterruptedException {
        cluster1.startNoUndoBlock();
        cluster2.startNoUndoBlock();
        // The finally block closes the input no-undo blocks even when conflict resolution throws
        // or is interrupted.
        try {
        int lengthMain1 = cluster1.getMainSequence().getLength();
        int lengthMain2 = cluster2.getMainSequence().getLength();
        int[] mainMap1ToMerged = new int[lengthMain1];
        Arrays.fill(mainMap1ToMerged, -1);
        int[] mainMap2ToMerged = new int[lengthMain2];
        Arrays.fill(mainMap2ToMerged, -1);
        // Example: a first row [3, 5] gives mergedPos 5. Main2 positions 0..4 map to 0..4, and
        // main1 positions 0..2 stay -1 until encodeUnmapped.
        int b0 = alignment[0][0];
        int b1 = alignment[0][1];
        int mergedPos = b0;
        // Only the longer leading overhang is mapped
        if (b1 > mergedPos) {
            mergedPos = b1;
            for (int i = 0; i < b1; ++i) {
                mainMap2ToMerged[i] = mergedPos - b1 + i;
            }
        } else {
            for (int i = 0; i < b0; ++i) {
                mainMap1ToMerged[i] = mergedPos - b0 + i;
            }
        }
        // Example: main1 length 20 and main2 length 14 with last row [15, 12] give f0 4 and f1 1.
        // Main1 positions 16..19 then map after the last column, and main2 position 13 stays
        // unmapped.
        int f0 = lengthMain1 - (alignment[alignment.length - 1][0] + 1);
        int f1 = lengthMain2 - (alignment[alignment.length - 1][1] + 1);
        int endLength = f0;
        // Only the longer trailing overhang is mapped
        if (f1 > endLength) {
            endLength = f1;
            for (int i = 0; i < f1; ++i) {
                mainMap2ToMerged[lengthMain2 - f1 + i] = mergedPos + alignment.length + i;
            }
        } else {
            for (int i = 0; i < f0; ++i) {
                mainMap1ToMerged[lengthMain1 - f0 + i] = mergedPos + alignment.length + i;
            }
        }
        // A negative entry marks a gap and maps nothing, so main positions the alignment skips
        // stay -1 for encodeUnmapped.
        for (int i = 0; i < alignment.length; ++i) {
            int pos1 = alignment[i][0];
            if (pos1 >= 0) {
                mainMap1ToMerged[pos1] = i + mergedPos;
            }
        }
        for (int i = 0; i < alignment.length; ++i) {
            int pos2 = alignment[i][1];
            if (pos2 >= 0) {
                mainMap2ToMerged[pos2] = i + mergedPos;
            }
        }
        encodeUnmapped(mainMap1ToMerged);
        encodeUnmapped(mainMap2ToMerged);
        // The tables passed to RefMap hold merged positions where mapped and complemented
        // insertion points elsewhere.
        SequenceClusterTools.updateMatches(cluster1, new RefMap(mainMap1ToMerged));
        SequenceClusterTools.updateMatches(cluster2, new RefMap(mainMap2ToMerged));
        SequenceCluster mergedCluster = FactoryManager.getInstance().getSequenceClusterFactory().createSequenceCluster();
        mergedCluster.startNoUndoBlock();
        int matchCount1 = cluster1.getMatchCount();
        for (int i = 0; i < matchCount1; ++i) {
            ScatteredLocalAlignment m = cluster1.getMatch(i);
            m.getSequence().setContainerObject(null);
            mergedCluster.addMatch(m);
        }
        int matchCount2 = cluster2.getMatchCount();
        for (int i = 0; i < matchCount2; ++i) {
            ScatteredLocalAlignment m = cluster2.getMatch(i);
            m.getSequence().setContainerObject(null);
            mergedCluster.addMatch(m);
        }
        // The main sequence starts as zero bytes of the merged length, mergedPos plus the column
        // count plus endLength. updateMainSequence then runs on the filled cluster with
        // VOTE_UNAMBIGUOUS.
        byte[] s = new byte[mergedPos + alignment.length + endLength];
        Sequence mergedSequence = FactoryManager.getInstance().getSequenceFactory().createSequence("", "", AlphabetTools.DNATYPE);
        mergedSequence.startNoUndoBlock();
        mergedSequence.appendSymbols(s);
        mergedSequence.endNoUndoBlock();
        mergedCluster.setMainSequence(mergedSequence);
        // The block opened before the matches were added stays open around this one, and the two
        // end calls close them innermost first.
        mergedCluster.startNoUndoBlock();
        SequenceClusterConflictTools.updateMainSequence(mergedCluster, ConflictResolutionMode.VOTE_UNAMBIGUOUS, controller);
        mergedCluster.endNoUndoBlock();
        mergedCluster.endNoUndoBlock();
        return mergedCluster;
        } finally {
            cluster1.endNoUndoBlock();
            cluster2.endNoUndoBlock();
        }
    }

    // Replaces each unmapped position by the complement of the position after the last mapped one
    static void encodeUnmapped(int[] mainMapToMerged) {
        // Example: [-1, 0, 1, -1, -1, 5] becomes [-1, 0, 1, -3, -3, 5]. The leading gap gets ~0,
        // and the two gaps after merged position 1 get ~2, so applying ~ again recovers the merged
        // insertion point.
        int current = -1;
        for (int i = 0; i < mainMapToMerged.length; ++i) {
            if (mainMapToMerged[i] < 0) {
                mainMapToMerged[i] = ~(current + 1);
            } else {
                current = mainMapToMerged[i];
            }
        }
    }
}
