/*
 * Runs a maximum likelihood search through the Phyml wrapper for each input alignment and posts
 * one tree per alignment. calculate resolves an optional start tree once and checks that its
 * leaves match each alignment's sequence names. treeOf then turns MlPhylParameters into PhyML
 * command-line options, builds a distance start tree when none was given, runs Phyml and rescales
 * bootstrap labels to percentages. The checkCompatibility methods compare name multisets. Nothing
 * is posted until every alignment has its tree, so any rejected input or option aborts the whole
 * run.
 */
package com.zalvevio.progene.base.algo.mlphyl;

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
import com.zalvevio.api.clc.base.algo.tree.MlPhylParameters;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.tree.PhyloNode;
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
 * Maximum Likelihood Phylogeny: a tree of each input alignment under the chosen substitution
 * model, by PhyML's likelihood search from a start tree (an existing tree, or a neighbour joining
 * or UPGMA tree of corrected distances), optionally with bootstrap support. Bootstrap values are
 * the labels of the inner nodes, in percent of the replicates.
 */
public class MlPhylAlgo extends Algo {

    public static final InputChannel<Alignment> INPUT_CHANNEL = new InputChannel<>("Alignments", Alignment.class, Multiplicity.AT_LEAST_ONE);

    public static final OutputChannel<PhyloTree> OUTPUT_CHANNEL = new OutputChannel<>("Trees", PhyloTree.class, Multiplicity.AT_LEAST_ONE);

    public static final String CLASS_KEY = MlPhylParameters.CLASS_KEY;

    public MlPhylAlgo(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }

    @Override
    public String getName() {
        return "Maximum Likelihood Phylogeny";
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
        return Collections.singletonList(new MlPhylParameters(parameters));
    }

    /** True when the two alignments hold the same sequence names (as often each), so one tree fits both. */
    public static boolean checkCompatibility(Alignment a, Alignment b) {
        // Name-to-count maps are compared, so order is ignored but duplicates matter: [x, x, y]
        // matches [x, y, x] but not [x, y, y].
        return nameCounts(a).equals(nameCounts(b));
    }

    /** True when the tree's leaves are the alignment's sequence names (as often each). */
    public static boolean checkCompatibility(Alignment alignment, PhyloTree tree) {
        // A missing tree or root counts as incompatible instead of raising an error.
        if (tree == null || tree.getRoot() == null) {
            return false;
        }
        Map<String, Integer> leaves = new HashMap<>();
        for (PhyloNode leaf : tree.getLeaves()) {
            // String.valueOf turns a null name into 'null', the same way nameCounts does, so null
            // names on both sides still match.
            leaves.merge(String.valueOf(leaf.getName()), 1, Integer::sum);
        }
        return nameCounts(alignment).equals(leaves);
    }

    private static Map<String, Integer> nameCounts(Alignment alignment) {
        Map<String, Integer> counts = new HashMap<>();
        for (int i = 0; i < alignment.getSequenceCount(); i++) {
            counts.merge(String.valueOf(alignment.getSequence(i).getName()), 1, Integer::sum);
        }
        return counts;
    }

    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor)
            throws AlgoException, InterruptedException {
        MlPhylParameters p = new MlPhylParameters(getParameters());
        PhyloTree startTree = null;
        // Consulted only when the key holds a reference; if several objects resolve to trees, the
        // last one is used.
        if (!p.startTree.getAll().isEmpty()) {
            for (ClcObject o : p.startTree.getClcObjects(getApplicationContext())) {
                if (o instanceof PhyloTree) {
                    startTree = (PhyloTree) o;
                }
            }
            // A set key that yields no tree is an error; there is no fallback to a computed start
            // tree.
            if (startTree == null) {
                throw new AlgoException("The start tree could not be found");
            }
        }
        List<ClcObject> trees = new ArrayList<>();
        for (ClcObject o : getInputObjects()) {
            if (!(o instanceof Alignment)) {
                throw new AlgoException("'" + o.getName() + "' is not an alignment");
            }
            Alignment alignment = (Alignment) o;
            // Checked per alignment, so one start tree must fit every input.
            if (startTree != null && !checkCompatibility(alignment, startTree)) {
                throw new AlgoException("The start tree '" + startTree.getName() + "' does not hold the same sequences as '"
                        + alignment.getName() + "'");
            }
            trees.add(treeOf(alignment, p, startTree));
        }
        handler.postOutputObjects(trees, this);
    }

    private PhyloTree treeOf(Alignment alignment, MlPhylParameters p, PhyloTree startTree)
            throws AlgoException, InterruptedException {
        // try-with-resources closes Phyml after the run or on any exception.
        try (Phyml phyml = new Phyml(alignment)) {
            // Phyml's nucleotide test chooses both the -d data type and which model key is read.
            boolean nucleotide = phyml.isNucleotide();
            List<String> options = new ArrayList<>();
            String model;
            options.add("-d");
            options.add(nucleotide ? "nt" : "aa");
            options.add("-m");
            if (nucleotide) {
                MlPhylParameters.SubstitutionModelEnum m = orDefault(p.substitutionModel.get(), MlPhylParameters.SubstitutionModelEnum.HKY);
                model = m.name();
                options.add(phymlModel(m));
                // HKY and K80 take a transition/transversion ratio via -t: 'e' to estimate it,
                // otherwise the stored ratio, or 2.0 when unset.
                if (m == MlPhylParameters.SubstitutionModelEnum.HKY || m == MlPhylParameters.SubstitutionModelEnum.K80) {
                    options.add("-t");
                    options.add(isTrue(p.estimateParameters.get()) ? "e" : number(orDefault(p.ratio.get(), 2.0)));
                }
            } else {
                MlPhylParameters.ProteinSubstitutionModelEnum m = orDefault(p.proteinSubstitutionModel.get(),
                        MlPhylParameters.ProteinSubstitutionModelEnum.WAG);
                model = m.name();
                options.add(phymlModel(m));
            }
            boolean rateVariation = isTrue(p.includeRateVariation.get());
            // Gamma estimation counts only when rate variation is on, so a leftover estimateGamma
            // flag adds no 'r' to -o.
            boolean estimateGamma = rateVariation && isTrue(p.estimateGamma.get());
            options.add("-c");
            // Without rate variation PhyML gets a single category (-c 1) and no -a option.
            if (rateVariation) {
                int categories = orDefault(p.categories.get(), 4);
                if (categories < 1) {
                    throw new AlgoException("The number of rate categories must be at least 1");
                }
                options.add(Integer.toString(categories));
                options.add("-a");
                options.add(estimateGamma ? "e" : number(orDefault(p.gammaParam.get(), 1.0)));
                // Example: WAG with 4 categories is reported as 'WAG +G(4)'.
                model += " +G(" + categories + ")";
            } else {
                options.add("1");
            }
            // Branch lengths are always optimised; topology and model parameters as chosen.
            String optimise = (isTrue(p.estimateTopology.get()) ? "t" : "") + "l"
                    + ((nucleotide && isTrue(p.estimateParameters.get())) || estimateGamma ? "r" : "");
            options.add("-o");
            options.add(optimise);
            // -b 0 is passed when bootstrap is off, and replicates > 0 later drives both toPercent
            // and the description.
            int replicates = 0;
            if (isTrue(p.useBootstrap.get())) {
                replicates = orDefault(p.bootstrapRep.get(), 100);
                if (replicates < 1) {
                    throw new AlgoException("The number of bootstrap replicates must be at least 1");
                }
            }
            options.add("-b");
            options.add(Integer.toString(replicates));

            PhyloTree start = startTree;
            if (start == null) {
                // Any value other than UPGMA, including null, gives neighbour joining.
                TreeMethod method = p.startTreeAlgo.get() == MlPhylParameters.StartTreeAlgoEnum.UPGMA
                        ? TreeMethod.UPGMA : TreeMethod.NEIGHBOR_JOINING;
                // Sequences are listed in alignment order to match the rows of the distance
                // matrix.
                Sequence[] sequences = new Sequence[alignment.getSequenceCount()];
                for (int i = 0; i < sequences.length; i++) {
                    sequences[i] = alignment.getSequence(i);
                }
                start = DistanceTrees.buildTree(method, sequences, DistanceTrees.alignmentDistances(alignment));
            }
            // The start tree reaches PhyML as Newick text produced by phyml itself.
            Phyml.Result result = phyml.run(options, phyml.toNewick(start));
            PhyloTree tree = result.tree;
            if (replicates > 0) {
                toPercent(tree.getRoot(), replicates);
            }
            tree.setName(alignment.getName() + " ML tree");
            // Locale.ROOT keeps a decimal point in the log-likelihood whatever the default locale.
            tree.setDescription(String.format(Locale.ROOT, "Maximum likelihood tree, model %s, log-likelihood %.4f%s", model,
                    result.logLikelihood, replicates > 0 ? ", bootstrap values in % of " + replicates + " replicates" : ""));
            return tree;
        }
    }

    /** PhyML labels inner nodes with the number of replicates that hold the clade. */
    private static void toPercent(PhyloNode node, int replicates) {
        // Leaves and unnamed nodes keep their names, but the recursion below still visits every
        // child.
        if (!node.isLeaf() && node.getName() != null) {
            try {
                double count = Double.parseDouble(node.getName());
                // Example: a clade found in 73 of 200 replicates becomes '37' (36.5 rounded half
                // up).
                node.setName(Long.toString(Math.round(100 * count / replicates)));
            } catch (NumberFormatException e) {
                // not a support value
            }
        }
        for (PhyloNode child : node.getChildren()) {
            toPercent(child, replicates);
        }
    }

    static String phymlModel(MlPhylParameters.SubstitutionModelEnum m) {
        // Only JC and HKY are renamed; other nucleotide models pass their enum name unchanged.
        switch (m) {
            case JC:
                return "JC69";
            case HKY:
                return "HKY85";
            default:
                return m.name();
        }
    }

    static String phymlModel(MlPhylParameters.ProteinSubstitutionModelEnum m) {
        return m == MlPhylParameters.ProteinSubstitutionModelEnum.DAYHOFF ? "Dayhoff" : m.name();
    }

    private static String number(double value) {
        // %s on a boxed double uses Double.toString, so 2.0 becomes '2.0' and 0.5 becomes '0.5'.
        return String.format(Locale.ROOT, "%s", value);
    }

    private static boolean isTrue(Boolean b) {
        // A null counts as false, so unset boolean keys turn their options off.
        return Boolean.TRUE.equals(b);
    }

    private static <T> T orDefault(T value, T fallback) {
        // Used for every numeric and enum key, so an unset key takes the value written at the call
        // site, such as 4 categories or 100 replicates.
        return value == null ? fallback : value;
    }
}
