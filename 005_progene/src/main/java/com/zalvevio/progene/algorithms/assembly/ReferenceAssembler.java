/*
 * Aligns each input sequence against a reference and gathers the accepted alignments into a new
 * sequence cluster whose main sequence comes from the reference. For each sequence it may trim to
 * a good region, then compares word-match fix point counts for the sequence and its reverse
 * complement to choose an orientation. It adds end fix points and runs a local affine gap aligner
 * guided by those fix points. Alignments below minimumLength are dropped. Each kept alignment
 * becomes a map from every position of the untrimmed read to a reference position.
 */
package com.zalvevio.progene.algorithms.assembly;

import com.zalvevio.api.base.process.AbstractProgressMeasurable;
import com.zalvevio.api.base.session.FactoryManager;
import com.zalvevio.api.base.tools.SequenceTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.trace.TrimTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceCluster;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceClusterTools;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.base.algo.alignment.pairwise.Aligner;
import com.zalvevio.base.algo.alignment.pairwise.LocalAligner;
import com.zalvevio.base.algo.alignment.pairwise.local.FastFixPointLocalAffineGapAligner;
import com.zalvevio.base.algo.alignment.pairwise.matcher.Matcher;
import com.zalvevio.base.algo.alignment.pairwise.matcher.SequenceMatcher;
import com.zalvevio.base.algo.alignment.wordmatch.WordMatcher;
import com.zalvevio.datatypes.bioinformatics.alignment.FixPoint;

import java.util.Arrays;
import java.util.List;

/**
 *
 * Aligns sequences against a reference sequence, one sequence at a time.
 * The result is a sequence cluster containing the reference sequence and
 * all or some of the supplied sequences.
 * 
 *
 */
public class ReferenceAssembler extends AbstractProgressMeasurable {
    /**
     * Supplies the fix points for both orientations of each sequence.
     */
    private WordMatcher wordMatcher;

    public ReferenceAssembler(WordMatcher wordMatcher) {
        this.wordMatcher = wordMatcher;
    }

    public SequenceCluster assemble(Sequence reference, List<Sequence> sequenceList, int stringency, int minimumLength, boolean useTrim) throws InterruptedException {
        int scores[][] = AssemblyTools.getScoreMatrix(stringency);
        Matcher matcher = new SequenceMatcher(scores);
        // Stringency 1 or 2 gives costs 16 or 36, any other value 8; the aligner below receives
        // -cost and -cost + 1, e.g. -8 and -7.
        int cost = AssemblyTools.getGapCost(stringency);

        // Aligner initialization

        FastFixPointLocalAffineGapAligner lowLevelAligner = new FastFixPointLocalAffineGapAligner(matcher, -cost, -cost + 1);
        Aligner aligner = new LocalAligner(lowLevelAligner);

        SequenceCluster cluster = FactoryManager.getInstance().getSequenceClusterFactory().createSequenceCluster();
        cluster.startNoUndoBlock();
        cluster.setMainSequence((Sequence) reference.createObject());
        // The reference stays sequence one for every alignment; only sequence two and the fix
        // points change per read.
        aligner.setSequenceOne(reference);
        int p = 0;
        int sequenceCount = sequenceList.size();
        for (Sequence original : sequenceList) {
            setProgress((double) p / sequenceCount);
            if (shouldStop()) {
                return null;
            }
            // Clears the marker so getReverseComplement, which toggles it, starts from an unmarked
            // read.
            original.removeAnnotation("assembly_reverse");
            Sequence sequence = original;

            Region trimmed = null;
            boolean isReversed = false;

            if (useTrim) {
                trimmed = TrimTools.getGoodRegion(sequence);
                // Trims only when the good region does not span the whole read; otherwise trimmed
                // is reset to null so the offset below stays 0.
                if (!(trimmed.getFirstPos().getMin() <= 0 && trimmed.getLastPos().getMax() >= sequence.getLength())) {
                    sequence = FactoryManager.getInstance().getSequenceFactory().createSequence("", sequence.getString(), sequence.getAlphabetType());
                    sequence = sequence.getSubsequence(trimmed);
                } else {
                    trimmed = null;
                }
            }
            List<FixPoint> fixPoints = wordMatcher.getFixPoints(reference, sequence);
            Sequence reverse = FactoryManager.getInstance().getSequenceFactory().createSequence("", sequence.getString(), sequence.getAlphabetType());
            reverse = getReverseComplement(reverse);
            List<FixPoint> reverseFixPoints = wordMatcher.getFixPoints(reference, reverse);
            // Ties keep the forward strand. The original is flipped too, so the stored match
            // covers the whole reverse-complemented read.
            if (reverseFixPoints.size() > fixPoints.size()) {
                isReversed = true;
                sequence = reverse;
                fixPoints = reverseFixPoints;
                original = getReverseComplement(original);
            }
            aligner.setSequenceTwo(sequence);
            // Allows the terminal fix points 10 positions beyond the diagonal of the outer fix
            // points.
            AssemblyTools.addEndFixPoints(fixPoints, reference, sequence, 10);
            lowLevelAligner.setFixPoints(fixPoints);
            int[][] alignmentIndices = aligner.getAlignmentIndices();

            if (alignmentIndices.length >= minimumLength) {
                // Also requires the read span to reach minimumLength: read positions 5 and 104 in
                // the first and last columns give 100.
                if (alignmentIndices[alignmentIndices.length - 1][1] - alignmentIndices[0][1] + 1 >= minimumLength) {
                    int offset = 0;
                    if (trimmed != null) {
                        if (!isReversed) {
                            offset = trimmed.getFirstPos().getMin();
                        } else {
                            // Trimmed coordinates are forward-strand, so after reversal the
                            // lead-in is the tail cut off: length 500 with last max 480 gives
                            // offset 20.
                            offset = original.getLength() - trimmed.getLastPos().getMax();
                        }
                    }
                    int[] indices = new int[original.getLength()];
                    // Read positions before the alignment get -(first reference position) - 1,
                    // e.g. -51 when it starts at reference 50; those after the end get -(last
                    // reference position) - 2.
                    Arrays.fill(indices, 0, alignmentIndices[0][1] + offset, -alignmentIndices[0][0] - 1); // Restore ends
                    Arrays.fill(indices, alignmentIndices[alignmentIndices.length - 1][1] + offset, indices.length, -alignmentIndices[alignmentIndices.length - 1][0] - 2); // Restore ends
                    int lastIndex = -1;
                    for (int j = 0; j < alignmentIndices.length; j++) {
                        if (alignmentIndices[j][1] >= 0) {
                            int n = alignmentIndices[j][0];
                            if (n >= 0) {
                                indices[alignmentIndices[j][1] + offset] = n;
                                lastIndex = alignmentIndices[j][0];
                            } else {
                                // A read base opposite a reference gap is encoded as -lastIndex -
                                // 2, pointing after the last aligned reference position.
                                indices[alignmentIndices[j][1] + offset] = -lastIndex - 2;
                            }
                        }
                    }
                    cluster.addMatch(FactoryManager.getInstance().getSequenceClusterFactory().createLocalAlignment(original, indices));
                }
            }
            p++;
        }

        // Matches are ordered by alignment start before the global alignment is installed.
        cluster.sortMatchesAndInstallGlobalAlignment(SequenceClusterTools.ALIGNMENT_START_COMPARATOR, null);
        cluster.endNoUndoBlock();

        setProgress(1.0);
        return cluster;
    }

    /**
     * Toggles the assembly_reverse annotation, so reversing twice leaves the read unmarked, and
     * adds a history entry.
     */
    private Sequence getReverseComplement(Sequence sequence) {
        Sequence rev = SequenceTools.getReverseComplement(sequence);
        rev.startNoUndoBlock();
        if (!sequence.hasAnnotation("assembly_reverse")) {
            rev.addAnnotation("assembly_reverse", null);
        } else {
            rev.removeAnnotation("assembly_reverse");
        }
        HistoryEntry entry = new HistoryEntry("Reversed during assembly", WorkbenchManager.getSharedInstance());
        rev.addHistory(entry);
        rev.endNoUndoBlock();
        return rev;
    }

}
