// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.algo.report;

import java.util.LinkedHashMap;
import java.util.Map;

// Named amino acid compositions (percent), in the protein alphabet's order ACDEFGHIKLMNPQRSTVWY.
public abstract class AminoAcidBackgroundDistributions {
    private static final Map<String, double[]> DISTRIBUTIONS = new LinkedHashMap<>();

    static {
        // Composition of UniProtKB/Swiss-Prot.
        DISTRIBUTIONS.put("UniProtKB/Swiss-Prot", new double[] {8.25, 1.37, 5.45, 6.75, 3.86, 7.07, 2.27, 5.96, 5.84, 9.66,
            2.42, 4.06, 4.70, 3.93, 5.53, 6.56, 5.34, 6.87, 1.08, 2.92});
    }

    public static String[] getDistributionNames() {
        return DISTRIBUTIONS.keySet().toArray(new String[0]);
    }

    public static double[] getDistribution(String name) {
        double[] d = DISTRIBUTIONS.get(name);
        if (d == null) {
            throw new IllegalArgumentException("No amino acid distribution named " + name);
        }
        return d.clone();
    }
}
