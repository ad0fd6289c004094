/*
 * Holds a position weight matrix for a motif, where each row gives one motif position's
 * probabilities over the residues of a sequence alphabet. probability scores a window of a
 * sequence against the weights, and accumulate, addPseudocounts and accumulateTotals collect
 * expected counts and background totals into separate buffers. updateEstimates turns those buffers
 * into new weights and a new background estimate and reports the largest change, while reset
 * clears the buffers. The likelihood field only ranks matrices through ScoreComparator and appears
 * in toString.
 */
package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Comparator;

public class MotifMatrix {

    /**
     * Indexed as [motif position][residue index] and read by probability and by the
     * ambiguous-residue branch of accumulate.
     */
    double[][] weights;
    /**
     * Expected counts with the same shape as weights; updateEstimates normalizes them into
     * weights.
     */
    double[][] counts = null;
    /**
     * Running sums from accumulateTotals; updateEstimates divides numerator by denominator to get
     * the new background estimate.
     */
    double numerator = 0.0;
    double denominator = 0.0;
    double likelihood;
    double estimate = 0.0;

    public MotifMatrix(double[][] weights) {
        this.weights = weights;
        // The counts buffer takes its width from the first row, so the weights array must have at
        // least one row or this line throws ArrayIndexOutOfBoundsException.
        counts = new double[weights.length][weights[0].length];
    }

    public MotifMatrix(int size, double[] weightForBlock) {
        weights = new double[size][];
        counts = new double[size][weightForBlock.length];
        for (int i = 0; i < weights.length; i++) {
            // Each row gets its own copy of the block, so a later change to one row leaves the
            // other rows and the caller's array unchanged.
            weights[i] = (double[]) weightForBlock.clone();
        }
    }

    /**
     * Set the random distribution estimate.
     * @param estimate random distribution estimate.
     */
    public void setEstimate(double estimate) {
        this.estimate = estimate;
    }

    /**
     * Get the estimated background probability.
     * @return estimated background probability.
     */
    public double getEstimate() {
        return estimate;
    }

    /**
     * Set the maximum likelihood score.
     * @param likelihood maximum likelihood score.
     */
    public void setLikelihood(double likelihood) {
        this.likelihood = likelihood;
    }

    /**
     * Get the maximum likelihood score.
     * @return maximum likelihood score.
     */
    public double getLikelihood() {
        return likelihood;
    }

    /**
     * Get the number of rows in this matrix.
     * @return number of rows in this matrix.
     */
    public int rowCount() {
        return weights.length;
    }

    

    /**
     * Multiplies one weight per motif row over the window that starts at start; the window must
     * fit inside the sequence.
     */
    public double probability(Sequence seq, int start) {
        Alphabet al = seq.getAlphabet();
        byte n = al.size();
        double prob = 1.0;
        for (int i = 0; i < weights.length; i++) {
            byte index = seq.getResidueIndexAt(start + i);
            double partProb = 0.0;
            // Indexes below the alphabet size are plain residues; any higher index is looked up as
            // a distribution over the plain residues and mixed with the row's weights, so with row
            // [0.1, 0.2, 0.3, 0.4] and distribution [0.5, 0.5, 0, 0] the factor is 0.15.
            if (index < n) {
                partProb = weights[i][index];
            } else {
                double[] dist = AlphabetTools.getDistribution(al, index);
                for (int j = 0; j < weights[i].length; j++) {
                    partProb += (dist[j] * weights[i][j]);
                }
            }
            prob *= partProb;
        }
        return prob;
    }

    public void reset() {
        for (int i = 0; i < counts.length; i++) {
            Arrays.fill(counts[i], 0.0);
        }
        numerator = 0.0;
        denominator = 0.0;
    }

    public void accumulate(Sequence seq, int start, double likelihood) {
        Alphabet al = seq.getAlphabet();
        byte n = al.size();
        for (int i = 0; i < counts.length; i++) {
            byte index = seq.getResidueIndexAt(start + i);
            if (index < n) {
                // A plain residue adds the whole likelihood to its own cell, while the ambiguous
                // branch below splits it across residues in proportion to distribution times
                // current weight.
                counts[i][index] += likelihood;
            } else {
                double[] dist = AlphabetTools.getDistribution(al, index);
                double totalProb = 0.0;
                for (int j = 0; j < weights[i].length; j++) {
                    totalProb += (dist[j] * weights[i][j]);
                }
                if (totalProb == 0.0) {
                    return;
                }
                for (int j = 0; j < counts[i].length; j++) {
                    counts[i][j] += likelihood * dist[j] * weights[i][j] / totalProb;
                }
            }
        }

    }

    public void addPseudocounts(double pseudoCount) {
        for (int i = 0; i < counts.length; i++) {
            for (int j = 0, l = counts[i].length; j < l; j++) {
                counts[i][j] += pseudoCount;
            }
        }

    }

    public void accumulateTotals(double numerator, double denominator) {
        this.numerator += numerator;
        this.denominator += denominator;
    }

    /**
     * Rows whose counts sum to zero keep their old weights; with counts [1, 3] and old weights
     * [0.5, 0.5] the row becomes [0.25, 0.75] and the change is 0.25.
     */
    public double updateEstimates() {
        double maxChange = 0.0;
        for (int i = 0; i < counts.length; i++) {
            double rowTotal = 0.0;
            for (int j = 0; j < counts[i].length; j++) {
                rowTotal += counts[i][j];
            }
            for (int j = 0; j < counts[i].length; j++) {
                if (rowTotal != 0.0) {
                    double newValue = counts[i][j] / rowTotal;
                    maxChange = Math.max(maxChange, Math.abs(newValue - weights[i][j]));
                    weights[i][j] = newValue;
                }
            }
        }
        // The background estimate is replaced only when totals were accumulated, and its change
        // competes with the weight changes for the returned maximum.
        if (denominator != 0.0) {
            double newVal = numerator / denominator;
            maxChange = Math.max(maxChange, Math.abs(newVal - estimate));
            estimate = newVal;
        }
        return maxChange;
    }

    public static class ScoreComparator implements Comparator<MotifMatrix> {

        public int compare(MotifMatrix o1, MotifMatrix o2) {
            // Sorts matrices in ascending order of likelihood.
            return Double.compare(o1.getLikelihood(), o2.getLikelihood());
        }
    }

    /**
     * Return text representation of this matrix
     * @return text representation of this matrix.
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        NumberFormat nf = new DecimalFormat(strings[1]);
        // Writes a header line with the likelihood and estimate, then one line per motif row of
        // formatted weights, then a blank line.
        buf.append(strings[0] 
                   + likelihood
                   + " " + estimate
                   + Platform.getLineSeparator());
        for (int i = 0; i < weights.length; i++) {
            for (int j = 0; j < weights[i].length; j++) {
                buf.append(" " + nf.format(weights[i][j]));
            }
            buf.append(Platform.getLineSeparator());
        }
        buf.append(Platform.getLineSeparator());
        return buf.toString();
    }
    private static final String[] strings = {"", ""};


}
