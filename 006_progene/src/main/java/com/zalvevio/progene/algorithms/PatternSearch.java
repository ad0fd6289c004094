/*
 * Scores every window of a sequence against a fixed pattern by the fraction of positions whose
 * residues the alphabet says could be identical, and keeps windows at or above a threshold. The
 * constructor builds the pattern as a sequence of the alphabet's type and keeps its symbol bytes.
 * findMatches then slides those bytes along the forward strand, and along the reverse complement
 * when that is enabled. Alphabet types are told apart by comparing them with entries of a string
 * table using ==.
 */
package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.process.ProgressMeasurer;
import com.zalvevio.api.base.session.FactoryManager;
import com.zalvevio.api.base.tools.SequenceTools;
import com.zalvevio.api.clc.datatypes.bioinformatics.patterns.SequenceWrapper;
import com.zalvevio.api.free.algorithms.framework.AlgorithmException;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;

import java.util.ArrayList;
import java.util.List;

public class PatternSearch
{
    private double threshold;
    /**
     * Symbol bytes of the pattern, compared position by position with the residue indices of each
     * window.
     */
    private byte[] symbols;
    private Alphabet alphabet;
    private int patternLength;
    private Sequence patternSequence;
    private boolean searchReverse;
    private boolean allowOverlap;
    /**
     * Each findMatches call replaces this with a new list and returns that list, so a later call
     * leaves a list already handed out untouched.
     */
    private List<SequenceWrapper> hits;
    /* String table, decoded once when the class is loaded. */
    private static final String[] TEXTS = { decode(""), decode(""), decode(""), decode("") };

    /**
     * Each character is XORed with one of five keys picked by its position modulo 5, so the sixth
     * character reuses the first key; the result is interned so the == type checks can match it by
     * identity.
     */
    private static String decode(String text)
    {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public PatternSearch(Sequence sequence, Alphabet alphabet, String pattern, double threshold, boolean searchReverse,
            boolean allowOverlap) throws PersistenceException, AlgorithmException
    {
        this.patternLength = pattern.length();
        this.threshold = threshold;
        this.alphabet = alphabet;
        // Only the other two branches copy searchReverse and allowOverlap, so in this branch both
        // stay false.
        if (alphabet.getType() == TEXTS[3])
        {
            this.patternSequence = FactoryManager.getInstance().getSequenceFactory().createSequence(TEXTS[2], pattern,
                    AlphabetTools.PROTEINTYPE);
        }
        else if (alphabet.getType() == TEXTS[1])
        {
            this.patternSequence = FactoryManager.getInstance().getSequenceFactory().createSequence(TEXTS[2], pattern,
                    TEXTS[1]);
            this.searchReverse = searchReverse;
            this.allowOverlap = allowOverlap;
        }
        else if (alphabet.getType() == TEXTS[0])
        {
            this.patternSequence = FactoryManager.getInstance().getSequenceFactory().createSequence(TEXTS[2], pattern,
                    TEXTS[0]);
            this.searchReverse = searchReverse;
            this.allowOverlap = allowOverlap;
        }
        this.symbols = this.patternSequence.getSymbols(0, patternLength);
    }

    public List<SequenceWrapper> findMatches(Sequence sequence, ProgressMeasurer progressMeasurer)
            throws PersistenceException, InterruptedException
    {
        // Overlap skipping applies only when the flag was set and the alphabet is not the type
        // built as protein in the constructor.
        boolean allowOverlap = alphabet.getType() != TEXTS[3] && this.allowOverlap ? true : false;
        this.hits = new ArrayList<SequenceWrapper>();
        List<Sequence> sequences = new ArrayList<Sequence>();
        sequences.add(sequence);
        // The reverse complement becomes strand index 1, which the hit code below maps back to
        // forward coordinates.
        if (searchReverse && alphabet.getType() != TEXTS[3])
        {
           sequences.add(SequenceTools.getReverseComplement(sequence));
        }

        // Window count times strand count: a length-10 sequence, a pattern of 4 and both strands
        // give 7 × 2 = 14 steps. If the sequence is shorter than the pattern, no window is
        // scanned.
        int totalSteps = (sequence.getLength() - patternLength + 1) * sequences.size();
        double currentStep = 0;

        for(int seq = 0; seq < sequences.size(); seq++)
        {
           Sequence tempSequence = sequences.get(seq);
           for (int offset = 0; offset < sequence.getLength() - patternLength + 1; offset++)
           {
              progressMeasurer.checkStop();
              double score = 0.0;
              int matches = 0;
              int weighting = 0;
              for (int i = offset; i < offset + patternLength; i++)
              {
                 byte c1 = symbols[i - offset];
                 byte c2 = tempSequence.getResidueIndexAt(i);
                 weighting += c2;
                 boolean isIdentical = alphabet.couldBeIdentical(c1, c2);
                 if (isIdentical)
                 {
                    matches = matches + 1;
                 }
              }
              // Progress advances before the skip and threshold tests, so skipped windows still
              // count toward totalSteps.
              currentStep += 1.;
              progressMeasurer.setProgress(currentStep / totalSteps);
              score = matches;
              /* skip windows in which every residue has index 14 */
              if (allowOverlap && weighting == 14 * this.patternLength)
              {
                 // Only the sum is compared, so a window is skipped whenever its indices total 14
                 // times the pattern length.
                 continue;
              }
              // For example, 3 matches in a window of 4 gives a score of 0.75, which passes a
              // threshold of 0.7.
              score = score / (double)this.patternLength;
           
              if (score  >= this.threshold && seq == 0)
              {
                  hits.add(new SequenceWrapper(score, offset, offset + patternLength, sequence, false));
              }
              if (score >= this.threshold && seq == 1)
              {
                 // Reverse-strand offsets count from the other end: with length 10, pattern 4 and
                 // offset 1, the hit spans 5 to 9 on the forward sequence and is flagged as
                 // reversed.
                 hits.add(new SequenceWrapper(score, sequence.getLength() - offset - patternLength,
                         sequence.getLength() - offset, sequence, true));
              }
           }
        }
        return hits;
    }
}
