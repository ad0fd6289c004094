/*
 * Holds one model state: emission probabilities indexed by symbol, a weight that ForwardBackward
 * uses as its end probability, outgoing transitions, and counts for re-estimation. Counts become
 * probabilities only through normalize. The order is therefore resetCounts, then addCount and
 * addEndCount along with counts on the transitions, then normalize. The emissions array is kept by
 * reference, so normalize overwrites the caller's array.
 */
package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HmmState {
    private List<HmmTransition> transitions;
    private double[] emissions;
    private double weight;
    private double[] counts;
    private double endCount;
    /**
     * Set once when the class loads; toString uses index 0 as the DecimalFormat pattern for the
     * weight and appends indexes 2 and 1 before it.
     */
    private static final String[] formatStrings;

    static {
        String dF,
                eF;
        String wF;
        {
            {
                char[] checks = "".toCharArray();
                int k = 0;
                for (int i = 0, l = checks.length; i < l; ++i) {
                    checks[i] ^= k % 5 <= 0 ? 0x11 : k % 5 <= 1 ? 'N' : k % 5 <= 2 ? 'N' : k % 5 <= 3 ? 0x15 : 0x53;
                    k++;
                }
                eF = new String(checks).intern();
            }
            {
                char[] checks = "".toCharArray();
                int k = 0;
                for (int i = 0, l = checks.length; i < l; ++i) {
                    checks[i] ^= k % 5 <= 0 ? 0x11 : k % 5 <= 1 ? 'N' : k % 5 <= 2 ? 'N' : k % 5 <= 3 ? 0x15 : 0x53;
                    k++;
                }
                dF = new String(checks).intern();
            }
            {
                char[] checks = "".toCharArray();
                int k = 0;
                for (int i = 0, l = checks.length; i < l; ++i) {
                    checks[i] ^= k % 5 <= 0 ? 0x11 : k % 5 <= 1 ? 'N' : k % 5 <= 2 ? 'N' : k % 5 <= 3 ? 0x15 : 0x53;
                    k++;
                }
                wF = new String(checks).intern();
            }
        }
        formatStrings = new String[]{eF, dF, wF};
    }

    public HmmState(double[] emissions, double weight) {
        this.emissions = emissions;
        this.weight = weight;
        transitions = new ArrayList<HmmTransition>();
        counts = new double[emissions.length];
    }

    /**
     * Leaves weight at 0.0, so this state adds nothing to end sums until a weight is set or
     * normalize runs.
     */
    public HmmState(double[] emissions) {
        this.emissions = emissions;
        transitions = new ArrayList<HmmTransition>();
        counts = new double[emissions.length];
    }

    public void addTransition(HmmTransition transi) {
        transitions.add(transi);
    }

    public List<HmmTransition> getTransitions() {
        return transitions;
    }

    /**
     * The byte is used directly as an index; a negative value or one past the emissions length
     * throws ArrayIndexOutOfBoundsException.
     */
    public double getEmission(byte symb) {
        return emissions[symb];
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double w) {
        weight = w;
    }

    /**
     * Clears only this state's emission and end counts; transition counts are reset separately
     * through HmmTransition.resetCount.
     */
    public void resetCounts() {
        endCount = 0.0;
        for (int i = 0; i < counts.length; i = i + 1) {
            counts[i] = 0.0;
        }
    }

    public void addEndCount(double c) {
        endCount = endCount + c;
    }

    public double getEndCount() {
        return endCount;
    }

    public void addCount(Sequence sq, int pos, double weight) throws PersistenceException {
        int sym = sq.getResidueIndexAt(pos);
        // The residue index at pos picks the slot. The weight may be fractional, e.g. adding 0.3
        // and 0.7 at two positions gives 1.0.
        counts[sym] = counts[sym] + weight;
    }

    public void normalize() {
        double state_count = 0.0;
        for (Iterator<HmmTransition> iter = transitions.iterator(); iter.hasNext(); ) {
            HmmTransition transi = (HmmTransition) iter.next();
            state_count = state_count + transi.getCount();
        }
        // The end count joins the denominator, so transition probabilities and weight sum to 1.
        // Example: transition counts 2 and 1 plus end count 1 give 4, so probabilities 0.5 and
        // 0.25 and weight 0.25.
        state_count = state_count + endCount;
        // With a zero total, the transitions and weight keep their previous values.
        if (state_count != 0.0) {
            for (Iterator<HmmTransition> iter = transitions.iterator(); iter.hasNext(); ) {
                HmmTransition transi = (HmmTransition) iter.next();
                double prob = transi.getCount() / state_count;
                transi.setProbability(prob);
            }
            weight = endCount / state_count;
        }
        state_count = 0.0;
        for (int i = 0; i < counts.length; i = i + 1) {
            state_count = state_count + counts[i];
        }
        // Counts 3 and 1 give emissions 0.75 and 0.25; a zero total leaves emissions unchanged.
        if (state_count != 0.0) {
            for (int i = 0; i < counts.length; i = i + 1) {
                emissions[i] = counts[i] / state_count;
            }
        }

    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        NumberFormat df1 = new DecimalFormat(formatStrings[0]);
        buf.append(formatStrings[2]);
        buf.append(formatStrings[1]);

        // Only the weight goes through the pattern; the emissions after it use Double's default
        // text, each preceded by a space.
        buf.append(df1.format(weight));
        buf.append("");
        buf.append(Platform.
                getLineSeparator());
        buf.append("");
        for (int i = 0; i < emissions.length; i = i + 1) {
            buf.append(" ");
            buf.append(emissions[i]);
        }
        buf.append("");
        buf.append(Platform.
                getLineSeparator());
        return buf.toString();
    }
}
