package com.zalvevio.progene.base.algo.kmer;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.Keys;
import com.zalvevio.progene.base.algo.tree.TreeMethod;

/**
 * Parameters of K-mer Based Tree Construction: the tree method, the k-mer length and the distance
 * measure between k-mer profiles.
 */
public class KMerParameters extends AlgoParametersInterpreter {

    /** Smallest and largest k-mer length accepted. */
    public static final int MIN_KMER_LENGTH = 1;
    public static final int MAX_KMER_LENGTH = 50;

    /** Distance between the k-mer profiles of two sequences. */
    public enum DistanceMeasure {
        /** 1 - (shared k-mers / k-mers of the shorter sequence), shared counted as the smaller count. */
        FRACTIONAL_COMMON_KMER_COUNT("Fractional common k-mer count"),
        /** Sum over all k-mers of the squared difference of the two counts. */
        EUCLIDEAN_SQUARED("Euclidean squared");

        private final String label;

        DistanceMeasure(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public final Key<TreeMethod> treeAlgo;
    public final Key<Integer> kmerLength;
    public final Key<DistanceMeasure> distMeasure;

    public KMerParameters(AlgoParameters parameters) {
        super(parameters);
        treeAlgo = Keys.newKey(this, "treeAlgo", TreeMethod.class).labelled("Tree construction method")
            .defaultsTo(TreeMethod.NEIGHBOR_JOINING).done();
        kmerLength = Keys.newKey(this, "kmerLength", Integer.class).labelled("K-mer length")
            .describedAs("Length of the words counted in each sequence (" + MIN_KMER_LENGTH + "-" + MAX_KMER_LENGTH + ")")
            .defaultsTo(3).done();
        distMeasure = Keys.newKey(this, "distMeasure", DistanceMeasure.class).labelled("Distance measure")
            .defaultsTo(DistanceMeasure.FRACTIONAL_COMMON_KMER_COUNT).done();
    }

    @Override
    public String getClassKey() {
        return KMerAlgo.CLASS_KEY;
    }
}
