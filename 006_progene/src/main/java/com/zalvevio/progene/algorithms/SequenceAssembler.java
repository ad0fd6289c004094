/*
 * Assembles a list of sequences into consensus clusters. Each input is optionally trimmed into a
 * one-member cluster; k-mer word lists then find candidate overlapping pairs among the main
 * sequences and their reverse complements, and these pairs are merged greedily in the sorted order
 * of the alignments, with an equivalence relation tracking which cluster slot represents each
 * group. The arrays reversed (per cluster slot) and sequenceIndex (input index to cluster slot)
 * are shared by the merge, reversal and consensus steps, so assemble must run first:
 * createClusters fills sequenceIndex and assemble allocates reversed. Finally each group is turned
 * to its majority orientation and its untrimmed inputs are realigned by ClusterAligner to form the
 * consensus.
 */
package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.math.misc.DoubleInt;
import com.zalvevio.api.base.math.misc.TripleInt;
import com.zalvevio.api.base.process.AbstractProgressMeasurable;
import com.zalvevio.api.base.session.FactoryManager;
import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.base.tools.SequenceTools;
import com.zalvevio.api.base.util.iterator.IntegerIterator;
import com.zalvevio.api.clc.util.datastructures.EquivalenceRelation;
import com.zalvevio.api.clc.util.datastructures.InverseTreesEquivalenceRelation;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.trace.TrimTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.ConflictResolutionMode;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.LocalAlignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceCluster;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceClusterConflictTools;
import com.zalvevio.KmerFinder;
import com.zalvevio.PairwiseAligner;
import com.zalvevio.SeededPairwiseAligner;
import com.zalvevio.SeededScorer;
import com.zalvevio.SubstitutionScorer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SequenceAssembler extends AbstractProgressMeasurable {
    /**
     * Used to build the word lists, to find candidate pairs and to find seed matches during each
     * merge.
     */
    final KmerFinder matcher;
    private final ConflictResolutionMode conflictResolutionMode;
    private final int seedLength = 20;
    private final int minMatchLength = 20;
    /**
     * Indexed by cluster slot and toggled by flipSequence, so true means the input behind that
     * slot currently sits reverse-complemented relative to how it was given.
     */
    private boolean[] reversed;
    /**
     * Maps an input list index to its cluster slot, or -1 when trimming dropped the input; match
     * sequences are named by their input index so that sequenceIndex[parseInt(name)] finds the
     * slot.
     */
    private int[] sequenceIndex;

    public SequenceAssembler(KmerFinder matcher, ConflictResolutionMode conflictResolutionMode) {
        this.matcher = matcher;
        this.conflictResolutionMode = conflictResolutionMode;
    }

    /**
     * Returns null whenever shouldStop reports true, otherwise one assembled cluster per
     * equivalence class; progress runs 0-5% for word lists, 5-55% for pair finding, 55-80% for
     * merging and 80-100% for consensus building.
     */
    public List assemble(List sequences, int matrixIndex, int minSequenceLength, boolean trimSequences)
            throws InterruptedException {
        final SequenceCluster[] clusters = createClusters(sequences, minSequenceLength, trimSequences);
        reversed = new boolean[clusters.length];
        int[][] matrix = ClusterAlignmentUtils.createScoringMatrix(matrixIndex);
        int wordLength = ClusterAlignmentUtils.getWordLength(matrixIndex);
        SubstitutionScorer matchHandler = new SubstitutionScorer(matrix);
        SeededScorer matchFilter = new SeededScorer(matchHandler, -wordLength, -wordLength+1);
        SeededPairwiseAligner mainMatcher = new SeededPairwiseAligner(matchFilter);
        final List mainSequences = new ArrayList();
        for(int i = 0; i < clusters.length; ++i) {
            mainSequences.add(clusters[i].getMainSequence());
        }
        // Word lists are built before the reverse complements are appended, so entries 0..n-1 are
        // forward main sequences and n..2n-1 are their reverse complements; a pair's n2 at or
        // above n therefore refers to a reversed cluster.
        final List[] wordMatrix = matcher.createWordLists(mainSequences, false);
        if(shouldStop()) {
            return null;
        }
        for(int i = 0; i < clusters.length; ++i) {
            mainSequences.add(SequenceTools.getReverseComplement(clusters[i].getMainSequence()));
        }

        setProgress(0.05D);
        SortedSet alignments;
        // With 2n entries this needs at least 5 clusters. Example: 40 entries on 8 processors
        // gives cpus = 1 + 4 = 5 and m = max(5, 40/10/5 = 0) = 5 chunks, whose ranges 0-8, 8-16,
        // ..., 32-40 cover every entry without gaps.
        if(Platform.getProcessorCount() >= 2 && mainSequences.size() >= 10) {
            int cpus = 1 + mainSequences.size() / 10;
            cpus = Math.min(cpus, Platform.getProcessorCount());
            ExecutorService executorService = Executors.newFixedThreadPool(cpus);
            CompletionService completionService = new ExecutorCompletionService(executorService);
            int m = Math.max(cpus, mainSequences.size() / 10 / cpus);

            for(int idx = 0; idx < m; ++idx) {
                final int fromIndex = mainSequences.size() * idx / m;
                final int toIndex = mainSequences.size() * (idx + 1) / m;
                completionService.submit(new Callable() {
                    public Object call() throws Exception {
                        return matcher.findMatchingPairsInRange(wordMatrix, clusters.length, mainSequences, fromIndex, toIndex, 6);
                    }
                });
            }

            alignments = new TreeSet();
            try {
                for(int idx = 0; idx < m; ++idx) {
                    setProgress(0.05D + 0.5D * (double)idx / (double)m);
                    // take returns chunks in completion order, but the TreeSet puts the result in
                    // the natural order of the triples either way and collapses duplicates across
                    // chunks.
                    alignments.addAll((Set)completionService.take().get());
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag and continues with the alignments collected so far.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                Throwable t = e.getCause();
                if (t instanceof Error) {
                    throw (Error)t;
                }
                if (t instanceof RuntimeException) {
                    throw (RuntimeException)t;
                }

                // A checked cause is wrapped so it still leaves the method as an unchecked error.
                throw new AssertionError(strings[0] + t);
            } finally {
                // Runs on every exit path, cancelling chunk tasks that have not finished.
                executorService.shutdownNow();
            }
        } else {
            // The single-threaded path hands the 5%-55% progress band to the matcher.
            matcher.setProgressMeasurer(getChildMeasurer(0.05D, 0.55D));
            alignments = matcher.findMatchingPairs(wordMatrix, clusters.length, mainSequences, 6);
        }

        if(shouldStop()) {
            return null;
        }

        int total = alignments.size();
        int n = 0;
        EquivalenceRelation equivalenceRelation = new InverseTreesEquivalenceRelation(clusters.length);
        // Cluster pairs that failed to merge since the last successful merge
        Set excluded = new HashSet();
        Iterator iterator = alignments.iterator();

        while(iterator.hasNext()) {
            setProgress(0.55D + 0.25D * (double)n / (double)total);
            ++n;
            if (this.shouldStop()) {
                return null;
            }

            TripleInt it = (TripleInt) iterator.next();
            // The modulo maps a reverse-complement index back to its cluster, e.g. with 10
            // clusters n2 = 13 means cluster 3 reversed; getCanonical then gives the slot that
            // currently holds that cluster's group.
            int id1 = equivalenceRelation.getCanonical(it.n2 % clusters.length);
            int idx1 = equivalenceRelation.getCanonical(it.n3);
            if(id1 != idx1) {
                // The sign of the first id records orientation, so forward and reverse attempts
                // for the same pair of groups are remembered separately.
                DoubleInt cid = new DoubleInt(it.n2 >= clusters.length?-id1:id1, idx1);
                if(!excluded.contains(cid)) {
                    SequenceCluster merged = this.mergeClusters(mainMatcher, matchFilter, it, clusters.length, clusters[id1], clusters[idx1]);
                    if(merged == null) {
                        // A failed pair is skipped for as long as no merge succeeds.
                        excluded.add(cid);
                        continue;
                    }

                    // After a successful merge the groups have changed, so earlier failures may
                    // now succeed and are all retried.
                    excluded.clear();
                    int joined = equivalenceRelation.join(id1, idx1);
                    // Only the canonical slot keeps the merged cluster; the final loop reaches it
                    // through getCanonical.
                    clusters[id1] = null;
                    clusters[idx1] = null;
                    clusters[joined] = merged;
                }
            }
        }

        ClusterAligner aligner = new ClusterAligner(this.matcher);
        // The set keeps each group once, in the order of its lowest member slot.
        Set consensusSequences = new LinkedHashSet(equivalenceRelation.getClassCount());
        for(int f = 0; f < clusters.length; ++f) {
            consensusSequences.add(clusters[equivalenceRelation.getCanonical(f)]);
        }

        List consensusList = new ArrayList(consensusSequences);
        int processedMatches = 0;
        for(int idx2 = 0, m1 = consensusList.size(); idx2 < m1; ++idx2) {
            SequenceCluster consensus = (SequenceCluster)consensusList.get(idx2);
            // Progress is shared by match count, and the counts add up to clusters.length; e.g.
            // with 10 clusters, 3 matches done and a group of 4, this group reports from 0.86 to
            // 0.94.
            double startFraction = 0.8D + 0.2D * (double)processedMatches / (double)clusters.length;
            double endFraction = 0.8D + 0.2D * (double)(processedMatches + consensus.getMatchCount()) / (double)clusters.length;
            aligner.setProgressMeasurer(this.getChildMeasurer(startFraction, endFraction));
            SequenceCluster assembled = this.buildConsensus(sequences, aligner, consensus, matrixIndex, minSequenceLength);
            processedMatches += consensus.getMatchCount();
            assembled.startNoUndoBlock();
            assembled.getMainSequence().setName(strings[2]);
            SequenceClusterConflictTools.setConflictResolutionModeAnnotation(assembled, this.conflictResolutionMode);
            assembled.addAnnotation(strings[1], null);
            assembled.endNoUndoBlock();
            consensusList.set(idx2, assembled);
        }

        return consensusList;
    }

    /**
     * Aligns the main sequences of two clusters and returns their merge, or null when the diagonal
     * score exceeds 40 or the alignment is empty.
     */
    private SequenceCluster mergeClusters(PairwiseAligner matchHandler, SeededScorer ambiguityFilter, TripleInt alignment,
            int numClusters, SequenceCluster cluster1, SequenceCluster cluster2) throws InterruptedException {
        Sequence seq1 = cluster1.getMainSequence();
        boolean flipFlag = alignment.n2 >= numClusters;
        // Cluster1 must be complemented when the pair was found on a reverse complement, XOR
        // either slot's input being flipped already; e.g. found reversed (true), first flipped
        // (true), second not gives false, so no flip.
        flipFlag = flipFlag ^ reversed[alignment.n2 % numClusters] ^ reversed[alignment.n3];
        if(flipFlag) {
            seq1 = SequenceTools.getReverseComplement(seq1);
        }

        Sequence seq2 = cluster2.getMainSequence();
        // Sequences and seed matches are set before getAlignment because ambiguityFilter is the
        // scorer that the passed aligner was built around.
        matchHandler.setFirstSequence(seq1);
        matchHandler.setSecondSequence(seq2);
        List matches = matcher.findSeedMatches(seq1, seq2);
        // Seed matches are extended with flanking matches before being handed to the scorer.
        ClusterAlignmentUtils.addFlankingMatches(matches, seq1, seq2, 10);
        ambiguityFilter.setSeedMatches(matches);
        int[][] mat = matchHandler.getAlignment();
        int diag = ClusterAlignmentUtils.getDiagonalScore(mat, seq1, seq2);
        if (diag > 40) {
            return null;
        }

        // Cluster1 is reversed in place only after the diagonal check has passed, so a pair
        // rejected by that check leaves it unchanged.
        if(flipFlag) {
            reverseCluster(cluster1);
        }

        if(mat.length <= 0) {
            return null;
        }

        return ClusterAlignmentUtils.mergeClusters(mat, cluster1, cluster2, null);
    }

    /**
     * Each input that survives trimming becomes one cluster named by its input index; dropped
     * inputs keep -1 in sequenceIndex, so slot numbers can fall behind input numbers.
     */
    private SequenceCluster[] createClusters(List sequences, int minSequenceLength, boolean trim) {
        sequenceIndex = new int[sequences.size()];
        Arrays.fill(sequenceIndex, -1);
        List clusters = new ArrayList();
        int nextIndex = 0;

        for(int i = 0; i < sequences.size(); ++i) {
            Sequence seq = (Sequence)sequences.get(i);
            SequenceCluster cluster = this.createCluster(seq, minSequenceLength, Integer.toString(i), trim);
            if (cluster != null) {
                clusters.add(cluster);
                sequenceIndex[i] = nextIndex;
                ++nextIndex;
            }
        }

        SequenceCluster[] arrayClusters = (SequenceCluster[])clusters.toArray(new SequenceCluster[0]);
        return arrayClusters;
    }

    /**
     * Returns null only when trimming is on and the good region is shorter than minSequenceLength;
     * without trimming no length check is made.
     */
    private SequenceCluster createCluster(Sequence seq, int minSequenceLength, String id, boolean trim) {
        int start = 0;
        int end = seq.getLength();
        if(trim) {
            Region goodRegion = TrimTools.getGoodRegion(seq);
            start = goodRegion.getFirstPos().getMin();
            end = goodRegion.getLastPos().getMax();
            if (end - start < minSequenceLength) {
                return null;
            }
        }

        Sequence trimmed = FactoryManager.getInstance().getSequenceFactory().createSequence(strings[3], "", seq.getAlphabetType());
        trimmed.startNoUndoBlock();
        trimmed.appendSymbols(seq.getSymbols(start, end));
        trimmed.endNoUndoBlock();
        SequenceCluster cluster = FactoryManager.getInstance().getSequenceClusterFactory().createSequenceCluster();
        cluster.startNoUndoBlock();
        cluster.setMainSequence(trimmed);
        // Maps each position of the original sequence to the trimmed main sequence; trimmed ends get negative markers
        int[] mappingPositions = new int[seq.getLength()];

        for(int pos = 0; pos < mappingPositions.length; ++pos) {
            if(pos < start) {
                mappingPositions[pos] = -1;
            } else if(pos >= end) {
                // Example: length 100 with start 5 and end 95 maps 0-4 to -1, 5-94 to 0-89 and
                // 95-99 to -91.
                mappingPositions[pos] = -(end - start) - 1;
            } else {
                mappingPositions[pos] = pos - start;
            }
        }

        // The full untrimmed sequence is recreated under the index name, which orientCluster,
        // flipSequence and buildConsensus parse back into an input index.
        seq = FactoryManager.getInstance().getSequenceFactory().createSequence(id, seq.getString(), seq.getAlphabetType());
        Sequence matchSequence = FactoryManager.getInstance().getSequenceFactory().createSequence(id, "", seq.getAlphabetType());
        matchSequence.startNoUndoBlock();
        matchSequence.appendSymbols(seq.getSymbols(0, seq.getLength()));
        matchSequence.endNoUndoBlock();
        cluster.addMatch(FactoryManager.getInstance().getSequenceClusterFactory().createLocalAlignment(matchSequence, mappingPositions));
        cluster.endNoUndoBlock();
        return cluster;
    }

    /**
     * Reverse-complements the main sequence and rebuilds every match against it in mirrored
     * coordinates, flipping each match sequence through flipSequence.
     */
    private void reverseCluster(SequenceCluster c) {
        Sequence main = c.getMainSequence();
        c.startNoUndoBlock();
        c.setMainSequence(SequenceTools.getReverseComplement(main));
        List matches = new ArrayList(c.getMatches());
        int m = 0;

        for(int mi = matches.size(); m < mi; ++m) {
            LocalAlignment la = (LocalAlignment)matches.get(m);
            Sequence matchSeq = la.getSequence();
            Sequence rc = this.flipSequence(matchSeq);
            // The loop walks the copied list, so removing index 0 and adding the rebuilt match on
            // the cluster does not disturb the iteration.
            c.removeMatch(0);
            // Mirrored start: e.g. a main sequence of length 100 with a match ending at 60 starts
            // again at 40.
            int mainStart = main.getLength() - la.getMainEndPosition();
            int matchStart = rc.getLength() - la.getMatchEndPosition();
            int len = la.getMatchLength();
            boolean[] mainBits = new boolean[len];
            boolean[] matchBits = new boolean[len];
            IntegerIterator mainit = la.getMainSequencePositionIterator();
            IntegerIterator matchit = la.getMatchSequencePositionIterator();

            // Filling the flags from the back reverses the gap pattern; a non-negative iterator
            // position counts as a residue.
            for(int j = len - 1; j >= 0; --j) {
                mainBits[j] = mainit.next() >= 0;
                matchBits[j] = matchit.next() >= 0;
            }

            c.addMatch(FactoryManager.getInstance().getSequenceClusterFactory().createLocalAlignment(rc, mainStart, mainBits, matchStart, matchBits));
        }

        c.endNoUndoBlock();
    }

    /**
     * Majority vote over the members' reversed flags; a tie leaves the cluster as it is.
     */
    private void orientCluster(SequenceCluster cluster) {
        int forwardCount = 0;
        int reverseCount = 0;

        for(int i = 0, count = cluster.getMatchCount(); i < count; ++i) {
            LocalAlignment la = cluster.getMatch(i);
            int idx = Integer.parseInt(la.getSequence().getName());
            if (reversed[sequenceIndex[idx]]) {
                ++reverseCount;
            } else {
                ++forwardCount;
            }
        }

        if(reverseCount > forwardCount) {
            this.reverseCluster(cluster);
        }

    }

    private Sequence flipSequence(Sequence matchSeq) {
        Sequence rc = SequenceTools.getReverseComplement(matchSeq);
        // Toggles the orientation of the input behind this match, keeping reversed in step with
        // the sequence actually stored in the cluster.
        reversed[sequenceIndex[Integer.parseInt(matchSeq.getName())]] = !reversed[sequenceIndex[Integer.parseInt(matchSeq.getName())]];
        rc.startNoUndoBlock();
        // The annotation is toggled rather than set, so it is present only after an odd number of
        // flips.
        if (!rc.hasAnnotation(strings[4])) {
            rc.addAnnotation(strings[4], null);
        } else {
            rc.removeAnnotation(strings[4]);
        }
        rc.endNoUndoBlock();
        return rc;
    }

    /**
     * Realigns the untrimmed inputs, each complemented where reversed says so, against a copy of
     * the oriented main sequence, then resolves conflicts into a new main sequence.
     */
    private SequenceCluster buildConsensus(List sequences, ClusterAligner clusterAligner, SequenceCluster cluster, int m, int minSequenceLength) throws InterruptedException {
        orientCluster(cluster);
        cluster.getMainSequence().setName(strings[2]);
        List orientedSequences = new ArrayList();

        for(int i = 0, count = cluster.getMatchCount(); i < count; ++i) {
            LocalAlignment la = cluster.getMatch(i);
            int idx = Integer.parseInt(la.getSequence().getName());
            // The untrimmed input is fetched from the caller's list rather than the trimmed copy
            // held in the cluster.
            Sequence seq = (Sequence)sequences.get(idx);
            if (reversed[sequenceIndex[idx]]) {
                seq = SequenceTools.getReverseComplement(seq);
                seq.startNoUndoBlock();
                // Temporary mark for sequences complemented here, read back after the aligner has
                // built the cluster.
                seq.addAnnotation(strings[5], null);
                seq.endNoUndoBlock();
            }

            orientedSequences.add(seq);
        }

        Sequence mainSequence = (Sequence)cluster.getMainSequence().createObject();
        SequenceCluster assembled = clusterAligner.buildCluster(mainSequence, orientedSequences, m, minSequenceLength, true);
        // The new cluster's history is replaced by the construct entry of the cluster it was built
        // from.
        assembled.getHistory().clear();
        assembled.getHistory().setConstructEntry(cluster.getHistory().getConstructEntry());
        assembled.startNoUndoBlock();
        SequenceClusterConflictTools.updateMainSequence(assembled, this.conflictResolutionMode, null);

        for(int i = 0, count = assembled.getMatchCount(); i < count; ++i) {
            Sequence matchSequence = assembled.getMatch(i).getSequence();
            // For each marked sequence the orientation annotation is toggled and the temporary
            // mark removed, so the annotation ends up describing the final orientation relative to
            // the input.
            if (!matchSequence.hasAnnotation(strings[5])) {
                continue;
            }

            if (!matchSequence.hasAnnotation(strings[4])) {
                matchSequence.addAnnotation(strings[4], null);
            } else {
                matchSequence.removeAnnotation(strings[4]);
            }

            matchSequence.removeAnnotation(strings[5]);
        }

        assembled.endNoUndoBlock();
        // Clears any selection left on the new main sequence.
        assembled.getMainSequence().getSelection().setRegion(null);
        return assembled;
    }

    /**
     * Holds the text used for the error prefix, the output annotation, the consensus name, the
     * trimmed sequence name and the two orientation annotation keys.
     */
    private static final String[] strings;

    static {
        strings = new String[6];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
    }

    // Undoes the XOR masking of a string literal, one key per position in a cycle of five.
    private static String decode(String encoded) {
        char[] dat = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 60;
                    break;
            }

            dat[i] = (char)(dat[i] ^ key);
            i++;
        } while (i < dat.length);
        // Interned, so repeated decoding of equal text yields a shared instance.
        return new String(dat).intern();
    }
}
