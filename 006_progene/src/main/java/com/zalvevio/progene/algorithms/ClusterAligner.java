/*
 * Builds a sequence cluster by aligning each flanking sequence against a main sequence and storing
 * each accepted alignment as a per-residue column map. buildCluster sets up a scoring matrix and
 * an anchored aligner wrapped in a profile aligner. For each sequence it may trim to the good
 * region, keeps whichever orientation yields more matches from the scorer, feeds those matches to
 * the aligner as anchors and aligns. Alignments shorter than minAlignLength, by pair count or by
 * query span, are dropped. Reversal goes through toReverseComplement, which toggles a marker
 * annotation and records a history entry using the two strings built in the static initializer.
 */
package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.process.AbstractProgressMeasurable;
import com.zalvevio.api.base.session.FactoryManager;
import com.zalvevio.api.base.tools.SequenceTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.trace.TrimTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceCluster;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceClusterTools;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.KmerFinder;
import com.zalvevio.ProfileSequenceAligner;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ClusterAligner extends AbstractProgressMeasurable {

    /**
     * Finds matches between the main sequence and a candidate; the match count decides
     * orientation, and the chosen list becomes the aligner's anchors.
     */
    private KmerFinder scorer;

    public ClusterAligner(KmerFinder scorer) {
        this.scorer = scorer;
    }

    /**
     * Returns null when shouldStop() reports a stop request; progress goes from i/n before each
     * sequence to 1.0 at the end, and the alignment work runs inside one no-undo block on the new
     * cluster.
     */
    public SequenceCluster buildCluster(Sequence mainSeq, List flankingSeqs, int matrixSize, int minAlignLength, boolean trim) throws InterruptedException
    {
        boolean chunks = ClusterAlignmentUtils.flag;
        int[][] N = ClusterAlignmentUtils.createScoringMatrix(matrixSize);
        com.zalvevio.ScoringMatrix scoringMatrix = new com.zalvevio.ScoringMatrix(N);
        // The negated word length and that value plus one go to the anchored aligner; the same
        // trimmer object later receives anchors, so it must be the one wrapped by sequenceAligner.
        int cut = -ClusterAlignmentUtils.getWordLength(matrixSize);
        com.zalvevio.AnchoredAligner trimmer = new com.zalvevio.AnchoredAligner(scoringMatrix, cut, cut + 1);
        com.zalvevio.SequenceAligner sequenceAligner = new ProfileSequenceAligner(trimmer);

        SequenceCluster cluster = FactoryManager.getInstance() .getSequenceClusterFactory() .createSequenceCluster(); 
        cluster.startNoUndoBlock();
        // The cluster keeps a copy made by createObject, while the original mainSeq stays the
        // reference for alignment and match finding.
        cluster.setMainSequence((Sequence) mainSeq.createObject());

        sequenceAligner.setReference(mainSeq);
        int i = 0;
        int n = flankingSeqs.size();
        for(Iterator it = flankingSeqs.iterator(); it.hasNext(); i++) {
            setProgress((double)i/n);
            if(chunks) {
                setProgress(1.0D);
                return cluster;
            }
            if(shouldStop()) {
                return null;
            }
            Sequence scaffold = (Sequence) it.next();

            // Clearing the marker first means toReverseComplement, which toggles it, leaves it set
            // exactly when the scaffold ends up reversed.
            scaffold.removeAnnotation(lookupStrings[0]);

            Region trimmedRegion = null;
            Sequence optSeq = scaffold;
            boolean reverse = false;
            if(trim) {
                trimmedRegion = TrimTools.getGoodRegion(scaffold);
                if(!chunks) 
                {
                    // Only a region that cuts something off either end is used: length 500 with
                    // good region 20..480 yields a fresh unnamed copy sliced to that region, while
                    // a region covering the whole sequence resets trimmedRegion to null so no
                    // offset is applied later.
                    if(trimmedRegion.getFirstPos().getMin() > 0 || trimmedRegion.getLastPos().getMax() < scaffold.getLength()) {
                        optSeq = FactoryManager.getInstance() .getSequenceFactory() .createSequence("", scaffold.getString(), scaffold.getAlphabetType()) .getSubsequence(trimmedRegion);
                    } else {
                        trimmedRegion = null;
                    }
                }
            }

            List matches = scorer.findMatches(mainSeq, optSeq);

            // The reverse complement is made from a fresh copy of the possibly trimmed sequence,
            // so both orientations are matched over the same residues.
            Sequence reversedOptSeq = FactoryManager.getInstance() .getSequenceFactory() .createSequence("", optSeq.getString(), optSeq.getAlphabetType());
            reversedOptSeq = toReverseComplement(reversedOptSeq);
            List revMatches = scorer.findMatches(mainSeq, reversedOptSeq);
            if(!chunks) {
                // Ties keep the forward orientation; when reversing, the whole scaffold is also
                // reverse complemented because the stored row must index it in the orientation
                // that was aligned.
                if(revMatches.size() > matches.size()) {
                    reverse = true;
                    matches = revMatches;
                    optSeq = reversedOptSeq;
                    scaffold = toReverseComplement(scaffold);
                }
            }
            sequenceAligner.setQuery(optSeq);

            ClusterAlignmentUtils.addFlankingMatches(matches, mainSeq, optSeq, 10);

            // Anchors must be set on the trimmer before align(), since sequenceAligner aligns
            // through it.
            trimmer.setAnchors(matches);
            int alignLength;
            int[][] alignment = sequenceAligner.align();
            if(alignment.length < minAlignLength && !chunks) {
                continue;
            }
            // The second filter is the query span from the first to the last pair's query index:
            // first index 5 and last 104 give 100.
            alignLength = alignment[alignment.length - 1][1] - alignment[0][1] + 1;
            if(alignLength < minAlignLength && !chunks) {
                continue;
            }
            int preRow = 0;
            if(trimmedRegion != null && !chunks) 
                if(!reverse) {
                    // preRow shifts indices from the trimmed slice back to scaffold indices;
                    // reversed, trimming at the end of the original becomes trimming at the start,
                    // so length 500 with region end 480 gives 20.
                    preRow = trimmedRegion.getFirstPos().getMin();
                    if(chunks)
                        preRow = scaffold.getLength() - trimmedRegion.getLastPos().getMax();
                } else {
                    preRow = scaffold.getLength() - trimmedRegion.getLastPos().getMax();
                }
            // positions before the first and after the last aligned residue are encoded relative to the outermost columns
            int[] row = new int[scaffold.getLength()];
            // Each negative code -k-1 means before consensus column k: leading residues get
            // -first-1, trailing ones -last-2, that is before column last+1; with first column 30,
            // preRow 20 and query start 0, positions 0 to 19 hold -31.
            Arrays.fill(row, 0, (preRow + alignment[0][1]) - 0, -alignment[0][0] - 1);
            Arrays.fill(row, preRow + alignment[alignment.length - 1][1], row.length, -alignment[alignment.length - 1][0] - 2);
            int lastCons = -1;
            for(int y = 0; y < alignment.length; y++) {
                if(!chunks) 
                    if(alignment[y][1] < 0) {
                        continue;
                    }
                    if(!chunks) {
                        if(alignment[y][0] < 0) {
                            // A query residue opposite a consensus gap is an insertion, coded as
                            // before the column after the last consensus column seen: lastCons 40
                            // gives -42.
                            row[alignment[y][1] + preRow] = -lastCons - 2;
                            continue;
                        }
                        lastCons = alignment[y][0];
                        row[alignment[y][1] + preRow] = alignment[y][0];
                    }
                lastCons = alignment[y][0];
                if(chunks) {
                    row[alignment[y][1] + preRow] = -lastCons - 2;
                }
            }

            // The local alignment pairs the possibly reversed scaffold with its row map.
            cluster.addMatch(FactoryManager.getInstance() .getSequenceClusterFactory() .createLocalAlignment(scaffold, row));
            if(chunks) {
                break;
            }
        }

        // Matches are ordered by alignment start and the global alignment is installed before the
        // no-undo block closes.
        cluster.sortMatchesAndInstallGlobalAlignment(SequenceClusterTools.ALIGNMENT_START_COMPARATOR, null);
        cluster.endNoUndoBlock();
        setProgress(1.0D);
        return cluster;
    }

    /**
     * Returns a new reverse complement; while the flag is clear the input is only read and the
     * marker on the result is the opposite of the input's.
     */
    private Sequence toReverseComplement(Sequence seq) {
        boolean chunks = ClusterAlignmentUtils.flag;
        Sequence rc = SequenceTools.getReverseComplement(seq);
        rc.startNoUndoBlock();
        // the annotation is toggled on the reverse complement
        if(chunks) {
            seq.removeAnnotation(lookupStrings[0]);
        } else if(!seq.hasAnnotation(lookupStrings[0])) {
            rc.addAnnotation(lookupStrings[0], null);
        } else {
            rc.removeAnnotation(lookupStrings[0]);
        }
        // Each reversal adds a history entry with the second lookup string, inside the same
        // no-undo block.
        rc.addHistory(new HistoryEntry(lookupStrings[1]));
        rc.endNoUndoBlock();
        return rc;
    }

    /**
     * Built once in the static initializer: index 0 is the marker annotation name, index 1 the
     * history entry text.
     */
    private static final String lookupStrings[];

    static  {
        String strings[] = new String[2];
        // every character is XOR-ed with a repeating five-value key
        char chars[] = "".toCharArray();
        int length = chars.length;
        int j = 0;
        do {
            int key;
            switch(j % 5) {
            case 0:
                key = 78;
                break;

            case 1:
                key = 64;
                break;

            case 2:
                key = 103;
                break;

            case 3:
                key = 21;
                break;

            default:
                key = 43;
                break;
            }
            chars[j] = (char)(chars[j] ^ key);
            j++;
        } while(j < length);
        strings[0] = (new String(chars)).intern();
        char chars1[] = "".toCharArray();
        length = chars1.length;
        j = 0;
        do
        {
            int key;
            switch(j % 5)
            {
            case 0:
                key = 78;
                break;

            case 1:
                key = 64;
                break;

            case 2:
                key = 103;
                break;

            case 3:
                key = 21;
                break;

            default:
                key = 43;
                break;
            }
            chars1[j] = (char)(chars1[j] ^ key);
            j++;
        } while(j < length);
        strings[1] = (new String(chars1)).intern();
        lookupStrings = strings;
    }
}
