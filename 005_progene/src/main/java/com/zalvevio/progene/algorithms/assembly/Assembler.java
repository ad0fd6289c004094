/*
 * Builds de novo contigs from a list of sequences in three stages. Each input is trimmed to its
 * good region and, if long enough, wrapped in its own one-read cluster; word matches are then
 * found between every trimmed sequence and the forward and reverse-complement forms of the others,
 * sometimes across a thread pool. Matches are tried one by one as pairwise alignments, and each
 * success merges two clusters tracked by an equivalence relation. Each surviving cluster is then
 * rebuilt by a ReferenceAssembler from the untrimmed inputs. The fields isReversed and map are
 * rebuilt by each assemble call and read or toggled by the join, reverse and reassembly helpers.
 */
package com.zalvevio.progene.algorithms.assembly;

import com.zalvevio.api.base.math.misc.DoubleInt;
import com.zalvevio.api.base.math.misc.TripleInt;
import com.zalvevio.api.base.process.AbstractProgressMeasurable;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.session.FactoryManager;
import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.base.tools.SequenceTools;
import com.zalvevio.api.base.util.iterator.IntegerIterator;
import com.zalvevio.api.base.util.iterator.MovableIntegerIterator;
import com.zalvevio.api.clc.util.datastructures.EquivalenceRelation;
import com.zalvevio.api.clc.util.datastructures.InverseTreesEquivalenceRelation;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.trace.TrimTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.ConflictResolutionMode;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.LocalAlignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.ScatteredLocalAlignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceCluster;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceClusterConflictTools;
import com.zalvevio.base.algo.alignment.pairwise.Aligner;
import com.zalvevio.base.algo.alignment.pairwise.LocalAligner;
import com.zalvevio.base.algo.alignment.pairwise.local.FastFixPointLocalAffineGapAligner;
import com.zalvevio.base.algo.alignment.pairwise.matcher.Matcher;
import com.zalvevio.base.algo.alignment.pairwise.matcher.SequenceMatcher;
import com.zalvevio.base.algo.alignment.wordmatch.WordMatcher;
import com.zalvevio.datatypes.bioinformatics.alignment.FixPoint;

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

/**
 *  Assemble a collection of trimmed sequence lists. Such that each trimmed
 *  sequence list is joined into exactly one SequenceCluster.
 */
public class Assembler extends AbstractProgressMeasurable {
    // this number tells how many letters has to match from the wordmatcher. A smaller
    // number means more words are compared and thus more possible joins.
    private static final int WORD_MATCHER_MIN_MATCH = 6;

    /**
     * Temporary marker put on inputs that getReassembledContig reverse-complements before
     * reference assembly. It is turned into an assembly_reverse toggle and removed once that
     * assembly returns.
     */
    private static final String REVERSED_BEFORE_REFERENCE_ASSEMBLY_KEY = "reversedBeforeReferenceAssembly";

    /**
     * Stored on every result cluster as an annotation, and used when the reassembled main sequence
     * is recomputed.
     */
    private final ConflictResolutionMode conflictResolutionMode;
    /**
     * Shared by every stage: word lists, match pairs, fix points for each join attempt, and the
     * ReferenceAssembler built at the end.
     */
    private final WordMatcher wordMatcher;

    // how many unaligned residues the end of a join can have
    private static final int MAX_UNALIGNED_END = 20;
    // How many extra unaligned residues should be 
    private static final int FIXPOINT_EXTRA_UNALIGNED_END = MAX_UNALIGNED_END;

    // tells which sequences in contigList is reversed or not
    private boolean[] isReversed;
    // map hows in which index in contigList a sequence is 
    // (each element corresponds to element nr. in sequenceList)
    private int[] map;

    /**
     * Holds no per-run state; isReversed and map are only set once assemble runs.
     */
    public Assembler(WordMatcher wordMatcher, ConflictResolutionMode mode) {
        this.wordMatcher = wordMatcher;
        this.conflictResolutionMode = mode;
    }

    /**
     * Returns null as soon as shouldStop reports true at any checkpoint. stringency selects both
     * the score matrix and the gap cost. Inputs whose trimmed region is shorter than minimumLength
     * are left out of every result.
     */
    public List<SequenceCluster> assemble(List<Sequence> sequenceList, int stringency, int minimumLength) throws InterruptedException {
        SequenceCluster[] contigs = getContigs(sequenceList, minimumLength);
        int sequenceCount = contigs.length;

        // One flag per contig index, all false at first, so every trimmed sequence starts in its
        // input orientation.
        isReversed = new boolean[sequenceCount];

        int[][] scores = AssemblyTools.getScoreMatrix(stringency);
        int cost = AssemblyTools.getGapCost(stringency);
        Matcher matcher = new SequenceMatcher(scores);
        // The gap cost is passed negated, as two penalties one apart: for example, cost 5 gives -5
        // and -4.
        FastFixPointLocalAffineGapAligner lowLevelAligner = new FastFixPointLocalAffineGapAligner(matcher, -cost, -cost + 1);
        Aligner aligner = new LocalAligner(lowLevelAligner);
        
        List<Sequence> list = new ArrayList<Sequence>();
        for(int i = 0; i < contigs.length; i++) {
            list.add(contigs[i].getMainSequence());
        }
        // Word lists are built while list still holds only the forward sequences. The reverse
        // complements appended below occupy indices sequenceCount to 2*sequenceCount-1, so list
        // entry k >= sequenceCount is the reverse of contig k - sequenceCount.
        List<DoubleInt>[] words = wordMatcher.getWordLists(list, false);

        if(shouldStop()) {
            return null;
        }
        
        Activity complement = getChildMeasurer(0.05);
        for(int i = 0; i < contigs.length; i++) {
            Sequence sequence = contigs[i].getMainSequence();
            Sequence reverse = SequenceTools.getReverseComplement(sequence);
            list.add(reverse);
            complement.setProgress((double)i / (double)contigs.length);
        }
        complement.setProgress(1.0);
        
        Activity wordMatching = getChildMeasurer(0.5);
        SortedSet<TripleInt> wordMatches;
        // Threads are used only with at least two processors and at least ten list entries, which
        // is five contigs counted in both orientations.
        if(Platform.getMaxProcessorCount() >= 2 && list.size() >= 10) {
            int threadCount = Math.min(1 + list.size() / 10, Platform.getMaxProcessorCount());
            ExecutorService executorService = Executors.newFixedThreadPool(threadCount);
            CompletionService<SortedSet<TripleInt>> completionService = new ExecutorCompletionService<SortedSet<TripleInt>>(executorService);
            // For example, 200 list entries on 8 processors give threadCount min(21, 8) = 8 and
            // taskCount max(8, 200/10/8 = 2) = 8. Each task then scans a contiguous slice of about
            // 25 entries.
            int taskCount = Math.max(threadCount, list.size() / 10 / threadCount);

            for(int i = 0; i < taskCount; i++) {
                // Integer slice bounds computed this way tile 0 to list.size() without gaps or
                // overlaps, even when the size does not divide evenly.
                final int listStart = list.size() * i / taskCount;
                final int listEnd = list.size() * (i + 1) / taskCount;
                completionService.submit(new Callable<SortedSet<TripleInt>>() {

                    @Override
                    public SortedSet<TripleInt> call() throws Exception {
                        return wordMatcher.getMatchPairsForSubList(words, sequenceCount, list, listStart, listEnd, WORD_MATCHER_MIN_MATCH);
                    }
                });
            }

            // Results arrive in completion order. Merging them into one sorted set makes the join
            // order below independent of thread timing.
            wordMatches = new TreeSet<TripleInt>();
            try {
                for(int i = 0; i < taskCount; i++) {
                    wordMatching.setProgress((double)i / (double)taskCount);
                    wordMatches.addAll(completionService.take().get());
                }
            } catch(InterruptedException e) {
                // Restores the interrupt flag and goes on with whatever matches were merged so
                // far; the shouldStop check after this block decides whether to continue.
                Thread.currentThread().interrupt();
            } catch(ExecutionException e) {
                // Unchecked causes from a task are rethrown as they are. The tasks throw nothing
                // checked, so any other cause is treated as impossible.
                Throwable cause = e.getCause();
                if (cause instanceof Error) {
                    throw (Error) cause;
                } else if(cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                } else { // not thrown by runnable
                    throw new AssertionError("Unexpected exception " + cause);
                }
            } finally {
                // Runs on every exit path, so worker threads never outlive this call.
                executorService.shutdownNow();
            }
        } else {
            wordMatcher.setActivity(wordMatching);
            wordMatches = wordMatcher.getMatchPairs(words, sequenceCount, list, WORD_MATCHER_MIN_MATCH);
        }

        if(shouldStop()) {
            return null;
        }
        wordMatching.setProgress(1.0);
        
        int total = wordMatches.size();
        int current = 0;
        InverseTreesEquivalenceRelation relation = new InverseTreesEquivalenceRelation(contigs.length);
        // We store which contigs that we've tried to join where unsuccessful
        // in this set. A negative first index refers to the reverse
        // complement of that contig.
        
        // We reset this set each time we've managed to join contig without which
        // we might have more luck in the future
        Set<DoubleInt> attemptedUnsuccessfulJoins = new HashSet<DoubleInt>();

        Activity joining = getChildMeasurer(0.25);
        for(Iterator<TripleInt> i = wordMatches.iterator(); i.hasNext();) {
            joining.setProgress((double) current / (double) total);
            current++;
            if(shouldStop()) {
                return null;
            }
            TripleInt match = i.next();
            // n2 indexes list and may point at a reverse complement, so the modulo maps it back to
            // the contig index. n3 is used directly as a contig index.
            int contigIndex1 = relation.getCanonical(match.n2 % sequenceCount);
            int contigIndex2 = relation.getCanonical(match.n3);
            // Both sequences already belong to the same merged cluster, so there is nothing left
            // to join.
            if(contigIndex1 == contigIndex2) {
                // already collected in the same contig
                continue;
            }
            // The key uses canonical indices, so a failure is remembered per pair of clusters and
            // orientation, not per pair of reads. For example, a reverse match whose cluster is
            // canonical index 3 against cluster 7 is stored as (-4, 7).
            DoubleInt attemptedJoin = new DoubleInt(match.n2 >= sequenceCount ? -contigIndex1 - 1 : contigIndex1, contigIndex2);
            if(attemptedUnsuccessfulJoins.contains(attemptedJoin)) {
                continue;
            }
            SequenceCluster contig1 = contigs[contigIndex1];
            SequenceCluster contig2 = contigs[contigIndex2];

            SequenceCluster joinedCluster = attemptJoin(aligner, lowLevelAligner, match, sequenceCount, contig1, contig2);
            if(joinedCluster != null) {
                // Now that we've successfully joined a contig we should try to join all
                // the contigs that we've failed to join before 
                attemptedUnsuccessfulJoins.clear();
                
                int newContigIndex = relation.join(contigIndex1, contigIndex2);

                // Both slots are cleared, and the merged cluster is stored only at the canonical
                // index the relation returns. Only canonical slots therefore hold live clusters.
                contigs[contigIndex1] = null;
                contigs[contigIndex2] = null;

                contigs[newContigIndex] = joinedCluster;
            } else {
                attemptedUnsuccessfulJoins.add(attemptedJoin);
            }
        }

        ReferenceAssembler referenceAssembler = new ReferenceAssembler(wordMatcher);
        
        // Looking up each index through getCanonical reaches the live cluster for its class. The
        // LinkedHashSet drops repeats and keeps the order in which classes are first seen by
        // contig index.
        Set<SequenceCluster> contigSet = new LinkedHashSet<SequenceCluster>(relation.getClassCount());
        for(int i = 0; i < contigs.length; i++) {
            contigSet.add(contigs[relation.getCanonical(i)]);
        }
        List<SequenceCluster> results = new ArrayList<SequenceCluster>(contigSet);

        Activity clusters = getChildMeasurer(0.2);
        int n = results.size();
        for(int i = 0; i < n; i++) {
            final SequenceCluster cluster = results.get(i);
            // Each cluster gets an equal share of this stage's progress, 1/n of it.
            referenceAssembler.setActivity(clusters.getChildActivity(1.0 / (double)n));
            SequenceCluster reAssembled = getReassembledContig(sequenceList, referenceAssembler, cluster, stringency, minimumLength);
            reAssembled.startNoUndoBlock();
            // Names are numbered from 1 in result order, replacing the temporary name set during
            // reassembly.
            reAssembled.getMainSequence().setName("Consensus " + (i + 1));
            SequenceClusterConflictTools.setConflictResolutionModeAnnotation(reAssembled, conflictResolutionMode);
            reAssembled.addAnnotation("assembly_de_novo", null);
            reAssembled.endNoUndoBlock();
            results.set(i, reAssembled);
        }
        return results;
    }

    /**
     *
     * @param aligner
     *            Note that this aligner will probably change as a consequence
     *            of calling this method.
     * @param lowLevelAligner
     *            The aligner wrapped by aligner
     * @param match
     * @param sequenceCount
     * @param cluster1
     * @param cluster2
     *
     * @return joinedCluster, where one of the input clusters has been changed.
     *         <code>null</code> if the join did not succeed.
     *
     * @throws InterruptedException
     */
    private SequenceCluster attemptJoin(Aligner aligner, FastFixPointLocalAffineGapAligner lowLevelAligner, TripleInt match,
            int sequenceCount, SequenceCluster cluster1, SequenceCluster cluster2) throws InterruptedException {
        
        // isReversed is indexed by the original contig numbers carried in the match, not by the
        // canonical cluster indices. It tells whether each read has been flipped inside its
        // current cluster since the word matches were computed.
        Sequence seq1 = cluster1.getMainSequence();
        boolean shouldReverse = match.n2 >= sequenceCount;
        // The three flags are combined by XOR. For example, a match against a reverse list entry
        // (true) whose read was already flipped (true), with the other read unflipped (false),
        // gives false: cluster1 is aligned as it stands.
        shouldReverse ^= isReversed[match.n2 % sequenceCount];
        shouldReverse ^= isReversed[match.n3];
        if(shouldReverse) {
            seq1 = SequenceTools.getReverseComplement(seq1);
        }
        Sequence seq2 = cluster2.getMainSequence();

        aligner.setSequenceOne(seq1);
        aligner.setSequenceTwo(seq2);
        List<FixPoint> fp = wordMatcher.getFixPoints(seq1, seq2);
        // End fix points are added to the word-derived ones before they are handed to the wrapped
        // low-level aligner, which aligner uses for the next alignment.
        AssemblyTools.addEndFixPoints(fp, seq1, seq2, 10);
        lowLevelAligner.setFixPoints(fp);
        int[][] alignment = aligner.getAlignmentIndices();
        
        // The combined unaligned end length of both sequences may be at most 2 * MAX_UNALIGNED_END
        // = 40 residues.
        if(AssemblyTools.getEndDistance(alignment, seq1, seq2) <= MAX_UNALIGNED_END * 2) {
            if(shouldReverse) {
                // cluster1 is flipped in place so that its main sequence matches seq1, the
                // sequence the alignment indices refer to. This also toggles isReversed for every
                // read in it.
                reverse(cluster1);
            }
            if(alignment.length > 0) {
                return AssemblyTools.joinClusters(alignment, cluster1, cluster2, null);
            }
        }
        return null;
    }

    /**
     * Only initializes map
     *
     * @param inputSequenceList
     * @return SequenceCluster[] contigs
     */
    private SequenceCluster[] getContigs(List<Sequence> inputSequenceList, int minimumLength) {
        // Inputs dropped for being too short keep the value -1. Kept inputs get consecutive contig
        // indices in input order.
        map = new int[inputSequenceList.size()];
        Arrays.fill(map, -1);
        List<SequenceCluster> contigList = new ArrayList<SequenceCluster>();
        for (int i = 0, p = 0; i < inputSequenceList.size(); i++) {
            // The input index is passed as the reference name. Later code parses it back with
            // Integer.parseInt to find the input and its map entry, so that name must remain the
            // decimal index.
            SequenceCluster contig = getSequenceCluster(inputSequenceList.get(i), minimumLength, Integer.toString(i));
            if (contig != null) {
                contigList.add(contig);
                map[i] = p++;
            }
        }
        return contigList.toArray(new SequenceCluster[0]);
    }

    // Does not result in a sequence with no matches
    private SequenceCluster getSequenceCluster(Sequence sequence, int minimumLength, String refName) {
        Region good = TrimTools.getGoodRegion(sequence);
        int trimStart = good.getFirstPos().getMin();
        int trimEnd = good.getLastPos().getMax();
        // If the sequence is too short (after trimming) discard it.
        if (trimEnd - trimStart < minimumLength) {
            return null;
        }
        // Create a sequence with just the trimmed region.
        Sequence contig = FactoryManager.getInstance().getSequenceFactory().createSequence("cont", "", sequence.getAlphabetType());
        contig.startNoUndoBlock();
        // make a copy of the traces so we can get base positions
        contig.appendSymbols(sequence.getSymbols(trimStart, trimEnd));
        contig.endNoUndoBlock();
        SequenceCluster sequenceCluster = FactoryManager.getInstance().getSequenceClusterFactory().createSequenceCluster();
        sequenceCluster.startNoUndoBlock();
        sequenceCluster.setMainSequence(contig);
        // Add a sequenceRef representing the part of the sequence that was trimmed off.
        int[] ref = new int[sequence.getLength()];
        for (int i = 0; i < ref.length; i++) {
            if (i < trimStart) {
                ref[i] = -1;
            } else if (i >= trimEnd) {
                ref[i] = -(trimEnd - trimStart) - 1;
            } else {
                ref[i] = i - trimStart;
            }
        }
        // A fresh sequence from the read's string, named by its input index. dummyRef copies its
        // symbols so the cluster holds the whole untrimmed read as its single match.
        sequence = FactoryManager.getInstance().getSequenceFactory().createSequence(refName, sequence.getString(), sequence.getAlphabetType());
        Sequence dummyRef = FactoryManager.getInstance().getSequenceFactory().createSequence(refName, "", sequence.getAlphabetType());
        dummyRef.startNoUndoBlock();
        dummyRef.appendSymbols(sequence.getSymbols(0, sequence.getLength()));
        dummyRef.endNoUndoBlock();
        LocalAlignment seqRef = FactoryManager.getInstance().getSequenceClusterFactory().createLocalAlignment(dummyRef, ref);
        sequenceCluster.addMatch(seqRef);
        sequenceCluster.endNoUndoBlock();
        return sequenceCluster;
    }

    /**
     * Reverses and complements the main sequence as well as alignments.
     * 
     * @param cluster
     */
    void reverse(SequenceCluster cluster) {
        Sequence main = cluster.getMainSequence();
        cluster.startNoUndoBlock();
        // main still refers to the old main sequence, and its length is what mirrors each match's
        // start positions below.
        cluster.setMainSequence(SequenceTools.getReverseComplement(main));

        // Works on a copy of the match list. Each pass removes the current first match and appends
        // its reversed rebuild, so after n passes every match has been replaced and the original
        // order is kept.
        List<ScatteredLocalAlignment> matches = new ArrayList<ScatteredLocalAlignment>(cluster.getMatches());
        int n = matches.size();
        for (int i = 0; i < n; i++) {
            LocalAlignment match = (LocalAlignment) matches.get(i);

            // getReverse also toggles isReversed for this read, so reversing a cluster keeps the
            // flags consistent with orientation.
            Sequence newSequence = getReverse(match.getSequence());

            cluster.removeMatch(0);
            // The start on the reversed strand is the length minus the old end. For example, a
            // match ending at 80 on a main of length 100 starts at 20 after reversal.
            int mainStart = main.getLength() - match.getMainEndPosition();
            int matchStart = newSequence.getLength() - match.getMatchEndPosition();
            
            int len = match.getMatchLength();
            
            boolean[] mainResidues = new boolean[len];
            boolean[] matchResidues = new boolean[len];
            
            MovableIntegerIterator mainSequencePositionIterator = match.getMainSequencePositionIterator();
            MovableIntegerIterator matchSequencePositionIterator = match.getMatchSequencePositionIterator();
            
            boolean previousHadMainGap = false;
            int gapgapDiscarded = 0;
            // Columns are read forward but stored from the back, which reverses their order. A
            // column where both sides are gaps is dropped unless the last kept column had a main
            // gap. The stored index j + gapgapDiscarded packs kept columns against the end of the
            // arrays.
            for(int j = len - 1; j >= 0; j--) {
                boolean mainRes = mainSequencePositionIterator.next() >= 0;
                boolean matchRes = matchSequencePositionIterator.next() >= 0;
                if(!mainRes && !matchRes && !previousHadMainGap) {
                    gapgapDiscarded++;
                } else {
                    previousHadMainGap = !mainRes;
                    
                    mainResidues[j + gapgapDiscarded] = mainRes;
                    matchResidues[j + gapgapDiscarded] = matchRes;
                }
            }
            // The unused slots are at the front of the arrays. For example, len 5 with one dropped
            // column keeps indices 1 to 4, copied down to a length-4 array.
            if(gapgapDiscarded > 0) {
                int newLen = len - gapgapDiscarded;
                boolean[] tmpMainResidues = new boolean[newLen];
                boolean[] tmpMatchResidues = new boolean[newLen];
                System.arraycopy(mainResidues, gapgapDiscarded, tmpMainResidues, 0, newLen);
                System.arraycopy(matchResidues, gapgapDiscarded, tmpMatchResidues, 0, newLen);
                
                mainResidues = tmpMainResidues;
                matchResidues = tmpMatchResidues;
            }

            cluster.addMatch(FactoryManager.getInstance().getSequenceClusterFactory().createLocalAlignment(newSequence, mainStart, mainResidues, matchStart, matchResidues));
        }
        cluster.endNoUndoBlock();
    }

    /**
     * Checks the isReversed status of each sequence in the cluster, and reverses
     * the main sequence of the cluster if the majority of sequences are marked as reversed.
     *
     * @param contig
     */
    private void reverseIfMostReversed(SequenceCluster contig) {
        int forward = 0;
        int backward = 0;
        // Each match name is parsed back to its input index, which map turns into the contig index
        // used by isReversed.
        int n = contig.getMatchCount();
        for(int i = 0; i < n; i++) {
            int num = Integer.parseInt(contig.getMatch(i).getSequence().getName());
            if(isReversed[map[num]]) {
                backward++;
            } else {
                forward++;
            }
        }
        // A tie leaves the cluster unchanged. After reversal, the former minority of reads counts
        // as reversed.
        if(backward > forward) {
            reverse(contig);
        }
    }

    /**
     * Returns a new Sequence which is the reverse complement of the supplied sequence.
     * @param sequence
     * @return
     */
    private Sequence getReverse(Sequence sequence) {
        Sequence rev = SequenceTools.getReverseComplement(sequence);
        // Toggling rather than setting means that reversing the same read twice restores its flag.
        isReversed[map[Integer.parseInt(sequence.getName())]] ^= true;

        rev.startNoUndoBlock();
        // The assembly_reverse annotation on the returned sequence is toggled as well, so it
        // follows the same parity as the flag.
        if(!rev.hasAnnotation("assembly_reverse")) {
            rev.addAnnotation("assembly_reverse", null);
        } else {
            rev.removeAnnotation("assembly_reverse");
        }
        rev.endNoUndoBlock();
        
        return rev;
    }

    private SequenceCluster getReassembledContig(List<Sequence> sequenceList, ReferenceAssembler referenceAssembler, SequenceCluster contig,
            int stringency, int minimumLength) throws InterruptedException {

        // Orients the contig so that most reads are forward before its reads are collected and
        // reassembled.
        reverseIfMostReversed(contig);
        contig.getMainSequence().setName("Consensus");
        List<Sequence> list = new ArrayList<Sequence>();
        int n = contig.getMatchCount();
        for(int j = 0; j < n; j++) {
            int num = Integer.parseInt(contig.getMatch(j).getSequence().getName());
            // Uses the untrimmed input, not the trimmed cluster member, so the reference assembly
            // sees the full read.
            Sequence sequence = sequenceList.get(num);
            // Reads flipped during joining are reverse-complemented here so they enter reference
            // assembly in the contig's orientation, and are marked for the loop after it.
            if(isReversed[map[num]]) {
                sequence = SequenceTools.getReverseComplement(sequence);
                sequence.startNoUndoBlock();
                sequence.addAnnotation(REVERSED_BEFORE_REFERENCE_ASSEMBLY_KEY, null);
                sequence.endNoUndoBlock();
            }
            list.add(sequence);
        }

        // The reference handed to ReferenceAssembler is a new object made from the consensus, not
        // the consensus sequence itself.
        Sequence newSequence = (Sequence) contig.getMainSequence().createObject();
        SequenceCluster reAssembled = referenceAssembler.assemble(newSequence, list, stringency, minimumLength, true);

        // The new cluster's history is emptied and inherits only the construct entry of the de
        // novo contig.
        reAssembled.getHistory().clear();
        reAssembled.getHistory().setConstructEntry(contig.getHistory().getConstructEntry());
        reAssembled.startNoUndoBlock();
        SequenceClusterConflictTools.updateMainSequence(reAssembled, conflictResolutionMode, null);

        int n1 = reAssembled.getMatchCount();
        for(int j = 0; j < n1; j++) {
            Sequence sequence = reAssembled.getMatch(j).getSequence();
            // For reads that were flipped beforehand, the assembly_reverse annotation is toggled
            // and the temporary marker is dropped.
            if(sequence.hasAnnotation(REVERSED_BEFORE_REFERENCE_ASSEMBLY_KEY)) {
                if(!sequence.hasAnnotation("assembly_reverse")) {
                    sequence.addAnnotation("assembly_reverse", null);
                } else {
                    sequence.removeAnnotation("assembly_reverse");
                }
                sequence.removeAnnotation(REVERSED_BEFORE_REFERENCE_ASSEMBLY_KEY);
            }
        }
        reAssembled.endNoUndoBlock();
        
        // Leaves the returned consensus with no selected region.
        reAssembled.getMainSequence().getSelection().setRegion(null);
        return reAssembled;
    }
}
