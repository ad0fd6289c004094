// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.algorithms.pairwisecomparison;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/** The pairwise comparison measures, by key. */
public final class PairwiseComparisonCalculators {
    public static final Map<String, PairwiseComparisonCalculators> VALUES;

    static {
        Map<String, PairwiseComparisonCalculators> m = new LinkedHashMap<>();
        m.put("gaps", new PairwiseComparisonCalculators("Gaps",
            "Number of alignment positions where exactly one of the two sequences has a gap", Gaps::new));
        m.put("differences", new PairwiseComparisonCalculators("Differences",
            "Number of alignment positions where the two sequences differ (gaps included)", Differences::new));
        m.put("distance", new PairwiseComparisonCalculators("Distance",
            "Jukes-Cantor distance over the positions where both sequences have a residue", Distance::new));
        m.put("identity", new PairwiseComparisonCalculators("Identity",
            "Number of alignment positions where the two sequences have the same residue", Identity::new));
        m.put("percentIdentity", new PairwiseComparisonCalculators("Percent identity",
            "Identical positions in percent of the positions where at least one sequence has a residue",
            PercentIdentity::new));
        VALUES = Collections.unmodifiableMap(m);
    }

    private final String name;
    private final String description;
    private final Supplier<PairwiseComparisonCalculator> factory;

    private PairwiseComparisonCalculators(String name, String description, Supplier<PairwiseComparisonCalculator> factory) {
        this.name = name;
        this.description = description;
        this.factory = factory;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public PairwiseComparisonCalculator createCalculator() {
        return factory.get();
    }

    private static boolean gap(char c) {
        return c == '-';
    }

    private static boolean same(char x, char y) {
        return Character.toUpperCase(x) == Character.toUpperCase(y);
    }

    private static final class Gaps extends PairwiseComparisonCalculator {
        @Override
        protected double compare(char[] a, char[] b, boolean protein) {
            int n = 0;
            for (int i = 0; i < Math.min(a.length, b.length); i++) {
                if (gap(a[i]) != gap(b[i])) {
                    n++;
                }
            }
            return n;
        }
    }

    private static final class Differences extends PairwiseComparisonCalculator {
        @Override
        protected double compare(char[] a, char[] b, boolean protein) {
            int n = 0;
            for (int i = 0; i < Math.min(a.length, b.length); i++) {
                if (!(gap(a[i]) && gap(b[i])) && !same(a[i], b[i])) {
                    n++;
                }
            }
            return n;
        }
    }

    private static final class Identity extends PairwiseComparisonCalculator {
        @Override
        protected double compare(char[] a, char[] b, boolean protein) {
            int n = 0;
            for (int i = 0; i < Math.min(a.length, b.length); i++) {
                if (!gap(a[i]) && same(a[i], b[i])) {
                    n++;
                }
            }
            return n;
        }
    }

    private static final class PercentIdentity extends PairwiseComparisonCalculator {
        @Override
        protected double compare(char[] a, char[] b, boolean protein) {
            int identical = 0;
            int positions = 0;
            for (int i = 0; i < Math.min(a.length, b.length); i++) {
                if (gap(a[i]) && gap(b[i])) {
                    continue;
                }
                positions++;
                if (!gap(a[i]) && same(a[i], b[i])) {
                    identical++;
                }
            }
            return positions == 0 ? 0 : 100.0 * identical / positions;
        }
    }

    private static final class Distance extends PairwiseComparisonCalculator {
        @Override
        protected double compare(char[] a, char[] b, boolean protein) {
            int compared = 0;
            int mismatches = 0;
            for (int i = 0; i < Math.min(a.length, b.length); i++) {
                if (!gap(a[i]) && !gap(b[i])) {
                    compared++;
                    if (!same(a[i], b[i])) {
                        mismatches++;
                    }
                }
            }
            if (compared == 0) {
                return Double.NaN;
            }
            double p = (double) mismatches / compared;
            double k = protein ? 20.0 : 4.0;
            double x = 1 - k / (k - 1) * p;
            return x <= 0 ? Double.POSITIVE_INFINITY : -(k - 1) / k * Math.log(x);
        }
    }
}
