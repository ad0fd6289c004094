/*
 * Holds a position-by-residue probability matrix, scores a sequence window against it and
 * re-estimates it from weighted counts. Row i covers residue pos+i, and scoreSequenceAt multiplies
 * the row probabilities of the window's residues. A re-estimation round is clearCounts, then any
 * mix of addWeightedCounts, addToCounts and accumulateSums, then updateProbabilities, which turns
 * each row of counts into probabilities and the two sums into a likelihood ratio. The public
 * static abortFlag, when set, makes the loops stop early. Models can be ranked by likelihood with
 * the nested comparator.
 */
package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Comparator;

public class ProfileModel 
{
    private static final String lookupStrings[];

    /**
     * Keeps mat itself rather than a copy, so updateProbabilities writes into the caller's array;
     * counts takes the shape of mat, which needs at least one row.
     */
    public ProfileModel(double mat[][]) 
    {
        counts = null;
        sumNumerator = 0.0D;
        sumDenominator = 0.0D;
        previousLikelihood = 0.0D;
        probabilities = mat;
        counts = new double[probabilities.length][probabilities[0].length];
    }

    /**
     * Each row is its own clone of emptyRow, so rows never share storage.
     */
    public ProfileModel(int noRows, double emptyRow[]) {
        boolean chunks = abortFlag;
        counts = new double[noRows][emptyRow.length];
        sumNumerator = 0.0D;
        sumDenominator = 0.0D;
        previousLikelihood = 0.0D;
        probabilities = new double[noRows][];
        for(int i = 0; i < noRows; i++) {
            probabilities[i] = (double[])emptyRow.clone();
            if(chunks) return;
        }

    }

    public void setPreviousLikelihood(double prev) {
        previousLikelihood = prev;
    }

    public double getPreviousLikelihood() {
        return previousLikelihood;
    }

    /**
     * likelihood is only set from outside and is the key used by ByLikelihoodComparator.
     */
    public void setLikelihood(double score) {
        likelihood = score;
    }

    public double getLikelihood() {
        return likelihood;
    }

    public int getRowCount() {
        return probabilities.length;
    }

    /**
     * Returns the product over rows of the probability of the window's residue, so pos plus the
     * row count must stay within the sequence; row probabilities 0.5, 0.25 and 0.8 give 0.1, and
     * any zero row makes the result 0.
     */
    public double scoreSequenceAt(Sequence seq, int pos) throws PersistenceException {
        boolean chunks = abortFlag;
        Alphabet alphabet = seq.getAlphabet();
        byte n = alphabet.size();
        double res = 1.0D;
        for(int i = 0; i < probabilities.length; i++) {
            byte alph = seq.getResidueIndexAt(pos + i);
            double r = 0.0D;
            if(chunks) return r;
            // Indices below the alphabet size are plain residues; larger ones are ambiguity codes.
            if(alph < n) {
                r = probabilities[i][alph];
            } else {
                // ambiguous residue: weight the row by the residue's distribution
                double dist[] = AlphabetTools.getDistribution(alphabet, alph);
                // Distribution 0.5, 0.5, 0, 0 against row 0.1, 0.3, 0.4, 0.2 gives 0.2.
                for(int j = 0; j < probabilities[i].length; j++) {
                    r += dist[j] * probabilities[i][j];
                }

            }
            res *= r;
            if(chunks) break;
        }

        return res;
    }

    /**
     * Every add method accumulates, so this reset must precede each round.
     */
    public void clearCounts() {
        boolean chunks = abortFlag;
        for(int i = 0; i < counts.length; i++) {
            Arrays.fill(counts[i], 0.0D);
            if(chunks) return;
            if(chunks) break;
        }

        sumDenominator = 0.0D;
        sumNumerator = 0.0D;
    }

    /**
     * Adds weight to the observed residue of each row; an ambiguous residue's weight is split in
     * proportion to distribution times current probability, so weight 2, distribution 0.5, 0.5 and
     * probabilities 0.1, 0.3 give sum 0.2 and add 0.5 and 1.5.
     */
    public void addWeightedCounts(Sequence seq, int pos, double weight) throws PersistenceException {
        boolean chunks = abortFlag;
        Alphabet alphabet = seq.getAlphabet();
        byte n = alphabet.size();
        for(int i = 0; i < counts.length; i++) {
            byte alph = seq.getResidueIndexAt(pos + i);
            if(alph < n) {
                counts[i][alph] += weight;
            } else {
                double dist[] = AlphabetTools.getDistribution(alphabet, alph);
                double sum = 0.0D;
                for(int j = 0; j < probabilities[i].length; j++) {
                    sum += dist[j] * probabilities[i][j];
                }

                // When the current row gives the ambiguous residue zero probability the method
                // returns, so this and later rows receive nothing from the call.
                if(sum == 0.0D) return;
                for(int k = 0; k < counts[i].length; k++) {
                    counts[i][k] += weight * dist[k] * probabilities[i][k] / sum;
                }
            }
            if(chunks) break;
        }

    }

    /**
     * Adds the same weight to every cell, which keeps each row's sum nonzero when weight is
     * positive.
     */
    public void addToCounts(double weight) {
        boolean chunks = abortFlag;
        for(int i = 0; i < counts.length; i++) {
            int n = counts[i].length;
            for(int j = 0; j < n; j++) {
                counts[i][j] += weight;
                if(chunks) break;
            }

            if(chunks) return;
        }

    }

    /**
     * Running numerator and denominator whose ratio updateProbabilities takes as the new previous
     * likelihood.
     */
    public void accumulateSums(double num, double den) {
        sumNumerator += num;
        sumDenominator += den;
    }

    /**
     * Normalizes each row of counts and returns the largest absolute change of any probability or
     * of the likelihood ratio: counts 1 and 3 become 0.25 and 0.75, a change of 0.25 from 0.5 and
     * 0.5. A row whose counts sum to zero keeps its old probabilities, and a zero denominator
     * leaves previousLikelihood unchanged.
     */
    public double updateProbabilities() {
        boolean chunks = abortFlag;
        double maxDiff = 0.0D;
        for(int i = 0; i < counts.length; i++) {
            if(chunks) return 0.0D;
            double sum = 0.0D;
            for(int j = 0; j < counts[i].length; j++) {
                sum += counts[i][j];
                if(chunks) break;
            }

            if(sum != 0.0D) {
                for(int j = 0; j < counts[i].length; j++) {
                    double prob = counts[i][j] / sum;
                    maxDiff = Math.max(maxDiff, Math.abs(prob - probabilities[i][j]));
                    probabilities[i][j] = prob;
                    if(chunks) break;
                }
            }
        }

        if(sumDenominator != 0.0D) {
            double l = sumNumerator / sumDenominator;
            maxDiff = Math.max(maxDiff, Math.abs(l - previousLikelihood));
            previousLikelihood = l;
        }
        return maxDiff;
    }

    /**
     * Header is the second lookup string, then likelihood and previous likelihood, then one line
     * per row formatted with the first lookup string as DecimalFormat pattern, ending with a blank
     * line.
     */
    public String toString() {
        boolean chunks = abortFlag;
        StringBuffer buffer = new StringBuffer();
        NumberFormat format = new DecimalFormat(lookupStrings[0]);
        buffer.append(lookupStrings[1]);
        buffer.append(likelihood);
        buffer.append(" " + previousLikelihood);
        buffer.append(Platform.getLineSeparator());
        for(int i = 0; i < probabilities.length; i++) {
            if(chunks) break;
            for(int j = 0; j < probabilities[i].length; j++) {
                buffer.append(" " + format.format(probabilities[i][j]));
                if(chunks) break;
            }

            buffer.append(Platform.getLineSeparator());
            if(chunks) break;
        }

        buffer.append(Platform.getLineSeparator());
        return buffer.toString();
    }

    /**
     * Rows are window positions and columns residue indices; counts has the same shape and
     * collects weights for the next update.
     */
    double probabilities[][];
    double counts[][];
    double sumNumerator;
    double sumDenominator;
    double likelihood;
    double previousLikelihood;
    public static boolean abortFlag;

    /**
     * Orders models by ascending likelihood via Double.compare, so NaN sorts after all numbers.
     */
    public static class ByLikelihoodComparator
    implements Comparator
    {

        public int compare(Object o1, Object o2) {
            ProfileModel c1 = (ProfileModel)o1;
            ProfileModel c2 = (ProfileModel)o2;
            return Double.compare(c1.getLikelihood(), c2.getLikelihood());
        }

        public ByLikelihoodComparator() {
        }
    }


    static {
        String strings[] = new String[2];
        // every character is XOR-ed with a repeating five-value key
        char chars[] = "".toCharArray();
        int length = chars.length;
        int j = 0;
        do {
            int key;
            switch(j % 5) {
            case 0:
                key = 96;
                break;

            case 1:
                key = 120;
                break;

            case 2:
                key = 5;
                break;

            case 3:
                key = 73;
                break;

            default:
                key = 124;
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
                key = 96;
                break;

            case 1:
                key = 120;
                break;

            case 2:
                key = 5;
                break;

            case 3:
                key = 73;
                break;

            default:
                key = 124;
                break;
            }
            chars1[j] = (char)(chars1[j] ^ key);
            j++;
        } while(j < length);
        strings[1] = (new String(chars1)).intern();
        lookupStrings = strings;
    }
}
