/*
 * Holds one state of a hidden Markov model: its emission probabilities, its weight, its outgoing
 * transitions and the counts gathered for re-estimation. Re-estimation follows a fixed order.
 * First resetCounts clears the counts. Then addExpectedCount, addEmissionCount and each
 * transition's addExpectedCount accumulate new counts. Finally normalize turns those counts into
 * new transition probabilities, a new weight and new emission probabilities. HiddenMarkovDecoder
 * reads getEmissionProbability and getWeight when it builds its forward, backward and Viterbi
 * tables.
 */
package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.progene.ProgeneCounters;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HmmState
{
    /**
     * Outgoing transitions. getTransitions returns this same list, so additions through either
     * path land here, and normalize rescales every entry.
     */
    private List transitions;
    private double[] emissionProbabilities;
    /**
     * Accumulated emission mass per symbol, sized to match emissionProbabilities; normalize
     * divides each entry by their sum.
     */
    private double[] emissionCounts;
    private double weight;
    /**
     * Count for this state itself; normalize adds it to the transition counts in the denominator,
     * and it becomes the new weight.
     */
    private double expectedCount;
    private static final String[] stringTable;

    // Decodes the string table
    static {
        String[] encoded = {"", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 113;
                        break;
                    case 1:
                        key = 100;
                        break;
                    case 2:
                        key = 106;
                        break;
                    case 3:
                        key = 122;
                        break;
                    default:
                        key = 73;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        stringTable = decoded;
    }

    /**
     * Stores the caller's emission array by reference, so normalize later overwrites its entries
     * in place.
     */
    public HmmState(double[] emissionProbabilities, double weight) {
        this.emissionProbabilities = emissionProbabilities;
        this.weight = weight;
        this.transitions = new ArrayList();
        this.emissionCounts = new double[emissionProbabilities.length];
    }

    /**
     * Leaves weight at its default of 0.0 until setWeight or normalize sets it.
     */
    public HmmState(double[] emissionProbabilities) {
        this.emissionProbabilities = emissionProbabilities;
        this.transitions = new ArrayList();
        this.emissionCounts = new double[emissionProbabilities.length];
    }

    public void addTransition(StateTransition transition) {
        this.transitions.add(transition);
    }

    public List getTransitions() {
        return this.transitions;
    }

    /**
     * symbolIndex must lie between 0 and the emission array length minus one; a negative or too
     * large index throws ArrayIndexOutOfBoundsException.
     */
    public double getEmissionProbability(byte symbolIndex) {
        return this.emissionProbabilities[symbolIndex];
    }

    public double getWeight() {
        return this.weight;
    }

    public void setWeight(double newWeight) {
        this.weight = newWeight;
    }

    /**
     * Clears only this state's own counts; transition counts are cleared separately through
     * StateTransition.resetExpectedCount.
     */
    public void resetCounts() {
        int SHC = StateTransition.sharedCounter;
        this.expectedCount = 0.0d;
        int i = 0;
        while (i < this.emissionCounts.length) {
            this.emissionCounts[i] = 0.0d;
            i++;
            if (SHC != 0) {
                return;
            }
        }
    }

    public void addExpectedCount(double value) {
        this.expectedCount += value;
    }

    public double getExpectedCount() {
        return this.expectedCount;
    }

    /**
     * Adds value to the slot of the residue found at position; that residue index must fall inside
     * emissionCounts.
     */
    public void addEmissionCount(Sequence sequence, int position, double value) throws PersistenceException {
        double[] dArr = this.emissionCounts;
        int residueIndexAt = sequence.getResidueIndexAt(position);
        dArr[residueIndexAt] = dArr[residueIndexAt] + value;
    }

    /**
     * The denominator is the sum of the outgoing transition counts plus this state's expected
     * count, so the transition probabilities and the weight together sum to one. For example,
     * transition counts 2 and 1 with an expectedCount of 1 give a denominator of 4, probabilities
     * 0.5 and 0.25, and a weight of 0.25. When the sum is zero, the old probabilities and weight
     * are kept.
     */
    public void normalize() {
        int SHC = StateTransition.sharedCounter;
        double normConstant = 0.0d;
        Iterator transitionsIterator = this.transitions.iterator();
        while (true) {
            if (!transitionsIterator.hasNext()) {
                normConstant += this.expectedCount;
                break;
            }
            normConstant += ((StateTransition) transitionsIterator.next()).getExpectedCount();
            if (SHC != 0) {
                break;
            }
        }
        Iterator transitionsIterator2 = this.transitions.iterator();
        while (normConstant != 0.0d) {
            if (transitionsIterator2.hasNext()) {
                StateTransition currentTransition = (StateTransition) transitionsIterator2.next();
                currentTransition.setProbability(currentTransition.getExpectedCount() / normConstant);
                if (SHC != 0) {
                    break;
                }
            } else {
                this.weight = this.expectedCount / normConstant;
                // Resets the sum so that the emission denominator computed next counts only
                // emission mass, not transition counts.
                normConstant = 0.0d;
                break;
            }
        }
        // For example, emission counts 3 and 1 give a denominator of 4 and probabilities 0.75 and
        // 0.25; all-zero counts leave the old probabilities untouched.
        for (int i = 0; i < this.emissionCounts.length; i++) {
            normConstant += this.emissionCounts[i];
            if (SHC != 0) {
                break;
            }
        }
        int symbolIndex = 0;
        while (normConstant != 0.0d && symbolIndex < this.emissionCounts.length) {
            this.emissionProbabilities[symbolIndex] = this.emissionCounts[symbolIndex] / normConstant;
            symbolIndex++;
            if (SHC != 0) {
                break;
            }
        }
        if (ProgeneCounters.sharedCounter != 0) {
            SHC++;
            StateTransition.sharedCounter = SHC;
        }
    }

    @Override
    public String toString() {
        int SHC = StateTransition.sharedCounter;
        StringBuffer sb = new StringBuffer();
        NumberFormat decFormat = new DecimalFormat(stringTable[0]);
        sb.append(stringTable[2]);
        sb.append(stringTable[1]);
        sb.append(decFormat.format(this.weight));
        sb.append("");
        sb.append(Platform.getLineSeparator());
        sb.append("");
        int i = 0;
        while (i < this.emissionProbabilities.length) {
            sb.append(" ");
            sb.append(this.emissionProbabilities[i]);
            i++;
            if (SHC != 0) {
                return sb.toString();
            }
        }
        sb.append("");
        sb.append(Platform.getLineSeparator());
        return sb.toString();
    }
}
