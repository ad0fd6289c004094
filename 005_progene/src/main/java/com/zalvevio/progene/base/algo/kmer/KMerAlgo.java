/*
 * Builds one alignment-free tree from all input sequences together. calculate gathers sequences
 * from single sequences and sequence lists and checks the sequence count and k. It turns each
 * sequence into a k-mer count map with countKmers and fills a symmetric distance matrix with
 * distance. The matrix goes to DistanceTrees.buildTree with the sequences in the same order as its
 * rows. Unset parameters fall back to the fractional common k-mer count and neighbour joining.
 */
package com.zalvevio.progene.base.algo.kmer;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.InputChannel;
import com.zalvevio.api.base.algorithm.Multiplicity;
import com.zalvevio.api.base.algorithm.OutputChannel;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.datatypes.bioinformatics.tree.PhyloTree;
import com.zalvevio.progene.base.algo.tree.DistanceTrees;
import com.zalvevio.progene.base.algo.tree.TreeMethod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * K-mer Based Tree Construction: counts the k-mers of every input sequence, measures the distance
 * between each pair of k-mer profiles, and builds a tree from these distances (neighbour joining
 * or UPGMA). Needs no alignment.
 */
public class KMerAlgo extends Algo {

    /**
     * Any object is accepted; calculate uses only Sequence and SequenceList contents and silently
     * ignores the rest.
     */
    public static final InputChannel<ClcObject> INPUT_CHANNEL = new InputChannel<>("Sequences", ClcObject.class, Multiplicity.AT_LEAST_ONE);

    public static final OutputChannel<PhyloTree> OUTPUT_CHANNEL = new OutputChannel<>("Tree", PhyloTree.class, Multiplicity.ONE);

    public static final String CLASS_KEY = "kmer_tree";

    public KMerAlgo(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }

    @Override
    public String getName() {
        return "K-mer Based Tree Construction";
    }

    @Override
    public List<? extends InputChannel<? extends ClcObject>> getInputChannels() {
        return Collections.singletonList(INPUT_CHANNEL);
    }

    @Override
    public List<? extends OutputChannel<? extends ClcObject>> getOutputChannels() {
        return Collections.singletonList(OUTPUT_CHANNEL);
    }

    @Override
    public Collection<? extends AlgoParametersInterpreter> getInterpreters(AlgoParameters parameters) {
        return Collections.singletonList(new KMerParameters(parameters));
    }

    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor)
            throws AlgoException, InterruptedException {
        KMerParameters p = new KMerParameters(getParameters());
        List<Sequence> sequences = new ArrayList<>();
        // Lists are flattened, so the check below counts sequences rather than input objects, and
        // a single list of three sequences passes.
        for (ClcObject o : getInputObjects()) {
            if (o instanceof Sequence) {
                sequences.add((Sequence) o);
            } else if (o instanceof SequenceList) {
                sequences.addAll(((SequenceList) o).getContainedObjects());
            }
        }
        if (sequences.size() < 2) {
            throw new AlgoException("At least two input sequences are needed to build a tree");
        }
        Integer k = p.kmerLength.get();
        // Enforced here, so an out-of-range stored value fails with a message instead of producing
        // empty or meaningless profiles.
        if (k == null || k < KMerParameters.MIN_KMER_LENGTH || k > KMerParameters.MAX_KMER_LENGTH) {
            throw new AlgoException("The k-mer length must be between " + KMerParameters.MIN_KMER_LENGTH + " and "
                    + KMerParameters.MAX_KMER_LENGTH + " (was " + k + ")");
        }
        KMerParameters.DistanceMeasure measure = p.distMeasure.get() == null
                ? KMerParameters.DistanceMeasure.FRACTIONAL_COMMON_KMER_COUNT : p.distMeasure.get();
        TreeMethod method = p.treeAlgo.get() == null ? TreeMethod.NEIGHBOR_JOINING : p.treeAlgo.get();

        int n = sequences.size();
        List<Map<String, Integer>> profiles = new ArrayList<>(n);
        int[] kmerTotals = new int[n];
        for (Sequence s : sequences) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            Map<String, Integer> profile = countKmers(s.getString(), k);
            int total = 0;
            for (int c : profile.values()) {
                total += c;
            }
            // A zero total means no window of length k fit, or every window held a gap or stop; it
            // would also make the fractional measure divide by zero.
            if (total == 0) {
                throw new AlgoException("Sequence '" + s.getName() + "' is shorter than the k-mer length " + k);
            }
            // profiles.size() is the index of the sequence being added, which keeps kmerTotals,
            // profiles and sequences aligned.
            kmerTotals[profiles.size()] = total;
            profiles.add(profile);
        }
        // The diagonal stays 0; each pair is computed once and mirrored.
        double[][] d = new double[n][n];
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                d[i][j] = d[j][i] = distance(profiles.get(i), kmerTotals[i], profiles.get(j), kmerTotals[j], measure);
            }
        }
        PhyloTree tree = DistanceTrees.buildTree(method, sequences.toArray(new Sequence[0]), d);
        // The input's own name is used only when exactly one object was given, even if that object
        // is a list.
        tree.setName(getInputObjects().size() == 1 ? getInputObjects().get(0).getName() + " k-mer tree" : "K-mer tree");
        tree.setDescription(method + " tree from " + measure.toString().toLowerCase(Locale.ROOT) + " distances of "
                + k + "-mers");
        handler.postOutputObjects(Collections.singletonList(tree), this);
    }

    /** Counts the k-mers of the residues (upper case); words holding a gap or stop are skipped. */
    static Map<String, Integer> countKmers(String residues, int k) {
        // Upper-casing makes 'acg' and 'ACG' the same word. Example: 'ACGTA' with k=3 gives ACG,
        // CGT and GTA once each; 'AC-GT' with k=2 keeps AC and GT and drops C- and -G.
        String s = residues.toUpperCase(Locale.ROOT);
        Map<String, Integer> counts = new HashMap<>();
        for (int i = 0; i + k <= s.length(); i++) {
            String word = s.substring(i, i + k);
            if (word.indexOf('-') < 0 && word.indexOf('*') < 0) {
                counts.merge(word, 1, Integer::sum);
            }
        }
        return counts;
    }

    static double distance(Map<String, Integer> a, int totalA, Map<String, Integer> b, int totalB,
            KMerParameters.DistanceMeasure measure) {
        // Two loops are needed: the first covers words in a against b's count or 0, the second
        // adds words found only in b. Example: a {AC:2}, b {AC:1, GT:3} gives 1 + 9 = 10.
        if (measure == KMerParameters.DistanceMeasure.EUCLIDEAN_SQUARED) {
            double sum = 0;
            for (Map.Entry<String, Integer> e : a.entrySet()) {
                int diff = e.getValue() - b.getOrDefault(e.getKey(), 0);
                sum += (double) diff * diff;
            }
            for (Map.Entry<String, Integer> e : b.entrySet()) {
                if (!a.containsKey(e.getKey())) {
                    sum += (double) e.getValue() * e.getValue();
                }
            }
            return sum;
        }
        // Example: a {AC:2, GT:1} (total 3) and b {AC:1, CA:1} (total 2) share min(2,1) = 1, so
        // the distance is 1 - 1/2 = 0.5. Identical profiles give 0 and profiles with no shared
        // word give 1.
        int shared = 0;
        for (Map.Entry<String, Integer> e : a.entrySet()) {
            shared += Math.min(e.getValue(), b.getOrDefault(e.getKey(), 0));
        }
        return 1.0 - (double) shared / Math.min(totalA, totalB);
    }
}
