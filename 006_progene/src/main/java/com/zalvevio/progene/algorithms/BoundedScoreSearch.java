package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;

import java.util.ArrayList;
import java.util.List;

public class BoundedScoreSearch extends AbstractHmmTrainer implements HmmProcessor {

    /**
     * Creates a new Bounded Score Search algorithm according to the given
     * parameters.
     *
     * @param alignment
     *            the alignment used for training the algorithm
     * @param alphabet
     *            the alphabet to be used
     * @param minLength
     *            the minimum motif length to be tested
     * @param maxLength
     *            the maximum motif length to be tested
     * @param pseudo
     *            the pseudo count factor
     * @param background
     *            the given background frequencies
     */
    public BoundedScoreSearch(final List alignment,
                              final Alphabet alphabet, final int minLength,
                              final int maxLength, final double pseudo,
                              final double[] background) {
        super(alignment, alphabet, pseudo, background);
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.alphabetSize = alphabet.size();
    }

    /**
     * Builds the motif models for the given sequences, choosing between a
     * complete scan of the search tree and an improved search depending on
     * the estimated costs.
     *
     * @param unAligned
     *            the sequences to analyze without gap characters
     * @param numberOfIterations
     *            the models and costs are only initialized when this is zero
     * @return the result of comparing the found models
     * @throws PersistenceException
     *             if the underlying persistence layer fails
     */
    public HmmResult getSequenceResult(final List unAligned,
                                       final int numberOfIterations) throws PersistenceException {
        // find the smallest training sequence length, so not trying to build
        // longer models than this
        final int minLength = findMinLength(unAligned);
        maxLength = Math.min(maxLength, minLength);
        // if the user sets the minLength of the model to be bigger than the
        // maxLength, it is set equal to the maxLength
        if (this.minLength > maxLength) {
            this.minLength = maxLength;
        }
        int i = 10;
        if (maxLength - this.minLength > 5) {
            i = 4;
        }
        if (numberOfIterations == 0) {
            results = new ArrayList();
            buildCountTable(this.minLength, LABEL);
            /* estimate the costs of both search strategies */
            for (int j = this.minLength; j <= maxLength; j++) {
                int sumLengths = sumLengths(unAligned);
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
        }
        if (costEstimate >= cost) { // scan entire tree
            final List modelsStandard = new ArrayList();
            for (int j = this.minLength; j <= maxLength; j++) {
                final List temp = buildModels(j, Integer.MIN_VALUE,
                        0, LABEL);
                modelsStandard.addAll(temp);
            }
            results.addAll(modelsStandard);
        } else { // quicker to do an improved search in same tree
            final List temp = findTopCandidates(this.minLength, maxLength, LABEL);
            results.addAll(temp);
        }
        return getComparisonResult(unAligned, results, LABEL);
    }

    /**
     * The label of the Bounded Score Search.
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
                    key = 90;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        LABEL = new String(chars).intern();
    }
}
