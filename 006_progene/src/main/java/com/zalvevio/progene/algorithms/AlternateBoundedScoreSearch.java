package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;

import java.util.ArrayList;
import java.util.List;

public class AlternateBoundedScoreSearch extends AbstractHmmTrainer implements HmmProcessor {

    /**
     * Creates a new alternate Bounded Score Search algorithm according to the
     * given parameters.
     *
     * @param alignment
     *            the alignment used for training the algorithm
     * @param alphabet
     *            the alphabet to be used
     * @param lower
     *            the minimum motif length to be tested
     * @param upper
     *            the maximum motif length to be tested
     * @param pseudo
     *            the pseudo count factor
     * @param freq
     *            the given background frequencies
     */
    public AlternateBoundedScoreSearch(final List alignment,
                                       final Alphabet alphabet, final int lower, final int upper,
                                       final double pseudo, final double[] freq) {
        super(alignment, alphabet, pseudo, freq);
        minLength = lower;
        maxLength = upper;
        alphabetSize = alphabet.size();
    }

    /**
     * Builds the motif models for the given sequences, choosing between a
     * complete scan of the search tree and an improved search depending on
     * the estimated costs.
     *
     * @param unAligned
     *            the sequences to analyze without gap characters
     * @param numberOfIterations
     *            the models are only built when this is zero; otherwise the
     *            current models are compared
     * @return the result of comparing the found models
     * @throws PersistenceException
     *             if the underlying persistence layer fails
     */
    public HmmResult getSequenceResult(final List unAligned,
                                       final int numberOfIterations) throws PersistenceException {
        int i = 10;
        // find the smallest training sequence length, so not trying to build
        // longer models than this
        final int minLength = findMinLength(unAligned);
        maxLength = Math.min(maxLength, minLength);
        // if the user sets the minLength of the model to be bigger than the
        // maxLength, it is set equal to the maxLength
        if (this.minLength > this.maxLength) {
            this.minLength = this.maxLength;
        }
        if (maxLength - this.minLength > 5) {
            i = 4;
        }
        if (numberOfIterations != 0) {
            return getComparisonResult(unAligned, results, LABEL);
        }
        results = new ArrayList();
        buildCountTable(this.minLength, LABEL);

        /* estimate the costs of both search strategies */
        for (int j = this.minLength; j <= maxLength; j++) {
            final int sumLengths = sumLengths(unAligned);
            cost += sumLengths - unAligned.size() * j;
            if (alphabetSize == 20) {
                costEstimate += i * (j + 1 - 4);
                if (j <= 4 && j != this.minLength) {
                    buildCountTable(j, LABEL);
                }
            }
            if (alphabetSize == 4) {
                costEstimate += i * (j + 1 - 8);
                if (j <= 8 && j != this.minLength) {
                    buildCountTable(j, LABEL);
                }
            }
        }
        if (costEstimate >= cost) { // scan entire tree
            final List modelsStandard = new ArrayList();

            for (int j = this.minLength; j <= maxLength; j++) {
                final List temp = buildModels(j,
                        Integer.MIN_VALUE, 0, LABEL);
                modelsStandard.addAll(temp);
            }
            results.addAll(modelsStandard);
        } else { // quicker to do an improved search in same tree

            final List temp = findTopCandidates(this.minLength,
                    maxLength, LABEL);
            results.addAll(temp);
        }

        return getComparisonResult(unAligned, results, LABEL);
    }

    /**
     * Returns the name of the algorithm.
     *
     * @return the label of this algorithm
     */
    public String getLabel() {

        return LABEL;
    }

    /** The models collected by this search. */
    private List results = null;

    /** The minimum length of a model motif. */
    private int minLength;

    /** The maximum length of a model motif. */
    private int maxLength;

    /** Size of the alphabet used. */
    private byte alphabetSize;

    /** Estimated cost of the improved search. */
    private int costEstimate;

    /** Cost of completely scanning the search tree. */
    private int cost;

    /** The label of this algorithm, stored XOR-encoded. */
    private static final String LABEL;

    static {
        final char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        LABEL = new String(chars).intern();
    }
}
