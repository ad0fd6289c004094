// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.algorithms.pairwisecomparison;

import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Computes one measure for every pair of sequences of an alignment. */
public abstract class PairwiseComparisonCalculator {
    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** The measure for the gapped rows a and b (gaps are '-'). */
    protected abstract double compare(char[] a, char[] b, boolean protein);

    public PairwiseComparisonTable createPairwiseComparisonTable(Alignment alignment, int sequenceCount, String name,
                                                                 String description) {
        int n = Math.min(sequenceCount, alignment.getSequenceCount());
        boolean protein = AlphabetTools.PROTEINTYPE.equals(alignment.getAlphabetType());
        char[][] rows = new char[n][];
        List<String> names = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            rows[i] = alignment.getGappedString(i).toCharArray();
            names.add(alignment.getSequence(i).getName());
        }
        double[][] values = new double[n][n];
        int done = 0;
        int total = Math.max(1, n * (n - 1) / 2);
        for (int i = 0; i < n; i++) {
            values[i][i] = compare(rows[i], rows[i], protein);
            for (int j = i + 1; j < n; j++) {
                if (activity != null && activity.shouldStop()) {
                    return new PairwiseComparisonTable(name, description, names, values);
                }
                values[i][j] = compare(rows[i], rows[j], protein);
                values[j][i] = values[i][j];
                if (activity != null) {
                    activity.setProgress(++done, total);
                }
            }
        }
        return new PairwiseComparisonTable(name, description, names, values);
    }

    /** A symmetric matrix of one measure, rows and columns in the order of the sequences. */
    public static final class PairwiseComparisonTable {
        private final String name;
        private final String description;
        private final List<String> sequenceNames;
        private final double[][] values;

        public PairwiseComparisonTable(String name, String description, List<String> sequenceNames, double[][] values) {
            this.name = name;
            this.description = description;
            this.sequenceNames = Collections.unmodifiableList(new ArrayList<>(sequenceNames));
            this.values = values;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public List<String> getSequenceNames() {
            return sequenceNames;
        }

        public double getValue(int row, int column) {
            return values[row][column];
        }

        public int getSize() {
            return values.length;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(name).append('\n');
            for (int i = 0; i < values.length; i++) {
                sb.append(sequenceNames.get(i));
                for (double v : values[i]) {
                    sb.append('\t').append(v);
                }
                sb.append('\n');
            }
            return sb.toString();
        }
    }
}
