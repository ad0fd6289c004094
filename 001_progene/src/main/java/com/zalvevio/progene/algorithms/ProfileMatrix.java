/*
 * Models a fixed-width profile where each row is a motif position and each column is a residue
 * index of the sequence alphabet, holding probabilities and a matching grid of accumulated counts.
 * scoreSequence multiplies per-position probabilities over a window of a sequence starting at a
 * given offset. addWeightedCounts, addPseudoCount and accumulate add evidence to the counts and to
 * a running numerator and denominator. updateProbabilities then turns that evidence into new
 * probabilities and a new estimate and returns the largest change. Counts persist across calls, so
 * clearCounts must run before a fresh round of accumulation.
 */
package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.progene.editors.newsequence.actions.NewSequenceActions;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Comparator;

public class ProfileMatrix {
    /**
     * Indexed as [position][residueIndex]; every row is expected to have one entry per residue of
     * the alphabet being scored.
     */
    double[][] probabilities;
    /**
     * Same shape as probabilities; updateProbabilities reads it row by row, so the two grids must
     * keep equal dimensions.
     */
    double[][] counts = (double[][])null;
    /**
     * Running sums fed by accumulate; updateProbabilities sets estimate to their ratio whenever
     * the denominator is non-zero.
     */
    double numerator = 0.0D;
    double denominator = 0.0D;
    /**
     * Set only from outside through setScore; ScoreComparator orders profiles by it.
     */
    double score;
    double estimate = 0.0D;
    private static final String[] strings;

    /**
     * The caller's array is stored by reference, not copied, so later updates write into it. The
     * counts grid takes its width from row 0, so at least one row is required.
     */
    public ProfileMatrix(double[][] probabilities) {
        this.probabilities = probabilities;
        this.counts = new double[probabilities.length][probabilities[0].length];
    }

    /**
     * Each row gets its own clone of initialRow. If the rows shared one array, normalizing one row
     * in updateProbabilities would overwrite every other row.
     */
    public ProfileMatrix(int rowCount, double[] initialRow) {
        boolean flag = AlgorithmFlags.RuntimeFlags.enabled;
        this.counts = new double[rowCount][initialRow.length];
        this.numerator = 0.0D;
        this.denominator = 0.0D;
        this.estimate = 0.0D;
        this.probabilities = new double[rowCount][];
        int row = 0;

        while(row < rowCount) {
            this.probabilities[row] = (double[])initialRow.clone();
            ++row;
            if(flag) {
                break;
            }
        }

    }

    public void setEstimate(double estimate) {
        this.estimate = estimate;
    }

    public double getEstimate() {
        return this.estimate;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public double getScore() {
        return this.score;
    }

    public int getRowCount() {
        return this.probabilities.length;
    }

    /**
     * Each residue at start + position must exist, so start + getRowCount() may not exceed the
     * sequence length. A profile with zero rows scores 1.0. With rows [0.5, …] and [0.2, …] and
     * residues of index 0 at both positions, the result is 0.5 × 0.2 = 0.1.
     */
    public double scoreSequence(Sequence sequence, int start) {
        boolean flag = AlgorithmFlags.RuntimeFlags.enabled;
        Alphabet alphabet = sequence.getAlphabet();
        byte alphabetSize = alphabet.size();
        double product = 1.0D;
        int position = 0;

        double result;
        while(position < this.probabilities.length) {
            byte residueIndex = sequence.getResidueIndexAt(start + position);
            result = 0.0D;
            if(flag) {
                return result;
            }

            double probability = result;
            scored: {
                resolved: {
                    ambiguous: {
                        if(!flag) {
                            // Indices at or above the alphabet size are ambiguity codes rather
                            // than single residues, so they cannot index a row directly.
                            if(residueIndex >= alphabetSize) {
                                break ambiguous;
                            }

                            probability = this.probabilities[position][residueIndex];
                        }

                        if(!flag) {
                            break resolved;
                        }
                    }

                    // Ambiguous residues are scored by their expected probability over the residues they may stand for.
                    double[] distribution = AlphabetTools.getDistribution(alphabet, residueIndex);

                    // The sum starts from zero and weights each residue's probability by the
                    // distribution. With distribution [0.5, 0.5, 0, 0] and row [0.1, 0.3, 0.4,
                    // 0.2], the sum is 0.05 + 0.15 = 0.2.
                    for(int i = 0; i < this.probabilities[position].length; ++i) {
                        probability += distribution[i] * this.probabilities[position][i];
                        if(flag) {
                            break scored;
                        }
                    }
                }

                product *= probability;
                ++position;
            }

            if(flag) {
                break;
            }
        }

        result = product;
        return result;
    }

    /**
     * Only counts, numerator and denominator are reset; probabilities, estimate and score keep
     * their values for the next round.
     */
    public void clearCounts() {
        boolean flag = AlgorithmFlags.RuntimeFlags.enabled;

        for(int row = 0; row < this.counts.length; ++row) {
            Arrays.fill(this.counts[row], 0.0D);
            if(flag) {
                return;
            }
        }

        this.denominator = 0.0D;
        this.numerator = 0.0D;
    }

    /**
     * Window indexing follows scoreSequence. A plain residue adds the whole weight to its own
     * column.
     */
    public void addWeightedCounts(Sequence sequence, int start, double weight) {
        boolean flag = AlgorithmFlags.RuntimeFlags.enabled;
        Alphabet alphabet = sequence.getAlphabet();
        byte alphabetSize = alphabet.size();
        int position = 0;

        while(position < this.counts.length) {
            byte residueIndex = sequence.getResidueIndexAt(start + position);
            counted: {
                distributed: {
                    ambiguous: {
                        if(!flag) {
                            if(residueIndex >= alphabetSize) {
                                break ambiguous;
                            }

                            this.counts[position][residueIndex] += weight;
                        }

                        if(!flag) {
                            break distributed;
                        }
                    }

                    // Ambiguous residues spread the weight over the residues they may stand for.
                    double[] distribution = AlphabetTools.getDistribution(alphabet, residueIndex);
                    // The weight for an ambiguous residue is split in proportion to
                    // distribution[i] × probability[i] and divided by their total, so the shares
                    // add up to exactly the weight.
                    double total = 0.0D;
                    int i = 0;
                    int firstColumn;

                    while(true) {
                        summed: {
                            if(i < this.probabilities[position].length) {
                                total += distribution[i] * this.probabilities[position][i];
                                ++i;
                                if(flag) {
                                    break summed;
                                }

                                if(!flag) {
                                    continue;
                                }
                            }

                            // Only whether the total is zero is tested here. The variable is reset
                            // to 0 below, so the split always starts at column 0.
                            firstColumn = total > 0.0D ? 1 : (total == 0.0D ? 0 : -1);
                            if(flag) {
                                break;
                            }

                            // A zero total would make every share divide by zero. The method
                            // returns at once instead, and the remaining positions of this window
                            // receive no counts.
                            if(firstColumn == 0 && !flag) {
                                return;
                            }
                        }

                        firstColumn = 0;
                        break;
                    }

                    int column = firstColumn;
                    do {
                        if(column >= this.counts[position].length) {
                            break;
                        }

                        // With distribution [0.5, 0.5, 0, 0], row [0.1, 0.3, …] and total 0.2,
                        // column 0 gains 0.25 × weight and column 1 gains 0.75 × weight.
                        this.counts[position][column] += weight * distribution[column] * this.probabilities[position][column] / total;
                        ++column;
                        if(flag) {
                            break counted;
                        }
                    } while(!flag);
                }

                ++position;
            }

            if(flag) {
                break;
            }
        }

    }

    /**
     * Adding the same amount to every cell keeps unseen residues at a non-zero probability after
     * normalization. Counts [3, 0, 1, 0] plus 1 become [4, 1, 2, 1], which normalize to [0.5,
     * 0.125, 0.25, 0.125].
     */
    public void addPseudoCount(double pseudoCount) {
        boolean flag = AlgorithmFlags.RuntimeFlags.enabled;

        rows:
        for(int row = 0; row < this.counts.length; ++row) {
            for(int column = 0; column < this.counts[row].length; ++column) {
                this.counts[row][column] += pseudoCount;
                if(flag) {
                    break rows;
                }

                if(!flag) {
                    continue;
                }
            }

            if(!flag) {
                continue;
            }
            break;
        }

    }

    /**
     * The sums are only added up here; the division happens in updateProbabilities, and
     * clearCounts resets both sums to zero.
     */
    public void accumulate(double numerator, double denominator) {
        this.numerator += numerator;
        this.denominator += denominator;
    }

    /**
     * Normalizes the counts into probabilities and recomputes the estimate.
     * Returns the largest change of any value.
     */
    public double updateProbabilities() {
        boolean flag = AlgorithmFlags.RuntimeFlags.enabled;
        double maxChange = 0.0D;
        int row = 0;

        rows:
        while(true) {
            int cursor = row;
            int sign;
            double result;

            normalize:
            while(true) {
                if(cursor < this.counts.length) {
                    // Each row is normalized on its own, so each row of probabilities sums to 1
                    // after the update.
                    double rowTotal = 0.0D;
                    sign = 0;
                    if(flag) {
                        break;
                    }

                    int column = sign;
                    while(true) {
                        if(column < this.counts[row].length) {
                            rowTotal += this.counts[row][column];
                            ++column;
                            if(flag) {
                                break;
                            }

                            if(!flag) {
                                continue;
                            }
                        }

                        column = 0;
                        break;
                    }

                    while(column < this.counts[row].length) {
                        double dividend = rowTotal;
                        double divisor = 0.0D;
                        double probability;
                        if(!flag) {
                            // The cursor variable is reused here as the sign of the row total.
                            cursor = dividend > divisor ? 1 : (dividend == divisor ? 0 : -1);
                            if(flag) {
                                continue normalize;
                            }

                            // A row whose counts sum to zero keeps its previous probabilities and
                            // adds nothing to maxChange.
                            if(cursor != 0) {
                                dividend = this.counts[row][column];
                                divisor = rowTotal;
                                probability = dividend / divisor;
                                // If the old value was 0.25 and the new one is 0.5, the change is
                                // 0.25. The result is the largest such change across all cells and
                                // the estimate.
                                maxChange = Math.max(maxChange, Math.abs(probability - this.probabilities[row][column]));
                                this.probabilities[row][column] = probability;
                            }
                        } else {
                            probability = dividend / divisor;
                            maxChange = Math.max(maxChange, Math.abs(probability - this.probabilities[row][column]));
                            this.probabilities[row][column] = probability;
                        }

                        ++column;
                        if(flag) {
                            break;
                        }
                    }

                    ++row;
                    if(!flag) {
                        continue rows;
                    }
                }

                result = this.denominator;
                if(flag) {
                    return result;
                }

                // A zero denominator leaves the estimate unchanged, so a round with no accumulate
                // calls cannot divide by zero.
                sign = result > 0.0D ? 1 : (result == 0.0D ? 0 : -1);
                break;
            }

            if(sign != 0) {
                // The change in the estimate counts toward the returned maximum, just like the
                // probability changes.
                double newEstimate = this.numerator / this.denominator;
                maxChange = Math.max(maxChange, Math.abs(newEstimate - this.estimate));
                this.estimate = newEstimate;
            }

            result = maxChange;
            return result;
        }
    }

    /**
     * Produces a header line with the score and the estimate, then one line per row of formatted
     * probabilities, then a closing empty line.
     */
    @Override
    public String toString() {
        boolean flag = AlgorithmFlags.RuntimeFlags.enabled;
        StringBuffer buffer = new StringBuffer();
        NumberFormat format = new DecimalFormat(strings[0]);
        buffer.append(strings[1]);
        buffer.append(this.score);
        buffer.append(" " + this.estimate);
        buffer.append(Platform.getLineSeparator());
        int row = 0;

        while(true) {
            if(row < this.probabilities.length) {
                if(flag) {
                    break;
                }

                int column = 0;
                while(true) {
                    if(column < this.probabilities[row].length) {
                        buffer.append(" " + format.format(this.probabilities[row][column]));
                        ++column;
                        if(flag) {
                            break;
                        }

                        if(!flag) {
                            continue;
                        }
                    }

                    buffer.append(Platform.getLineSeparator());
                    ++row;
                    break;
                }

                if(!flag) {
                    continue;
                }
            }

            buffer.append(Platform.getLineSeparator());
            break;
        }

        String text = buffer.toString();
        if(NewSequenceActions.debugEnabled) {
            AlgorithmFlags.RuntimeFlags.enabled = !flag;
        }

        return text;
    }

    static {
        // Decodes the string constants used by this class.
        String[] encoded = {"", ""};
        String[] decoded = new String[2];
        for (int n = 0; n < encoded.length; ++n) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; ++i) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 120;
                        break;
                    case 1:
                        key = 61;
                        break;
                    case 2:
                        key = 67;
                        break;
                    case 3:
                        key = 22;
                        break;
                    default:
                        key = 72;
                        break;
                }
                // Each character is XORed with a key chosen by its position modulo 5, so the key
                // sequence repeats every five characters.
                chars[i] = (char) (chars[i] ^ key);
            }
            // Interning lets equal decoded constants share a single String instance.
            decoded[n] = (new String(chars)).intern();
        }

        strings = decoded;
    }

    /**
     * Sorts in ascending order of score, so the lowest-scoring profile comes first. Double.compare
     * gives a total order that places NaN above all other values.
     */
    public static class ScoreComparator implements Comparator<ProfileMatrix> {
        public int compare(ProfileMatrix first, ProfileMatrix second) {
            return Double.compare(first.getScore(), second.getScore());
        }
    }
}
