// Stand-in for the absent workbench host.
package com.zalvevio.api.base.translation;

/** Reverse translation settings: how a codon is chosen for an amino acid. */
public abstract class ProteinTranslator {
    /** Any synonymous codon, each equally likely. */
    public static final CodonUsageModel CODONUSAGEMODEL_UNIFORMRND = new CodonUsageModel("Uniform distribution");
    /** The most frequent synonymous codon. */
    public static final CodonUsageModel CODONUSAGEMODEL_FREQUENCY = new CodonUsageModel("Most frequently used codon");
    /** A synonymous codon drawn by its frequency. */
    public static final CodonUsageModel CODONUSAGEMODEL_BIASEDRND = new CodonUsageModel("Distribution according to frequency");

    public static final class CodonUsageModel {
        private final String name;

        private CodonUsageModel(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
