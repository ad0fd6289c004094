/*
 * Fits 24 nucleotide substitution models to one alignment and reports which fits best by each
 * selected criterion. calculate checks the parameters and the input, then builds one distance tree
 * and converts it to a Newick start tree. It runs PhyML once per base model and rate variant over
 * that same tree, keeping each log-likelihood and free-parameter count as a Fit. The hierarchical
 * tests walk the fits pairwise using chi-square p-values computed from the incomplete gamma
 * function. BIC, AIC and AICc each pick the fit with the smallest value. The output is one results
 * table, plus an hLRT table when that test is selected.
 */
package com.zalvevio.progene.base.algo.modeltest;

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
import com.zalvevio.api.base.tools.SequenceTools;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.GeneralClcTabular;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.SequenceSource;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.tree.PhyloTree;
import com.zalvevio.progene.base.algo.mlphyl.Phyml;
import com.zalvevio.progene.base.algo.tree.DistanceTrees;
import com.zalvevio.progene.base.algo.tree.TreeMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Model Testing: fits nucleotide substitution models (JC, K80, F81, HKY, TN93, GTR, each alone and
 * with invariable sites +I, gamma rates +G or both) to one alignment on a fixed base tree (neighbour
 * joining or UPGMA of Jukes-Cantor distances), with PhyML optimising branch lengths and model
 * parameters, and ranks them by the chosen criteria: hierarchical likelihood ratio tests, BIC, AIC
 * and AICc. Free parameters count the branch lengths (2n-3) and the model's own parameters; the
 * sample size is the alignment length.
 */
public class ModelTestingAlgo extends Algo {

    public static final InputChannel<Alignment> INPUT_CHANNEL = new InputChannel<>("Alignment", Alignment.class, Multiplicity.ONE);

    /**
     * Holds one or two tables: the model table always, and the hLRT table only when that test is
     * selected.
     */
    public static final OutputChannel<GeneralClcTabular> OUTPUT_CHANNEL = new OutputChannel<>("Model testing tables", GeneralClcTabular.class, Multiplicity.AT_LEAST_ONE);

    public static final String CLASS_KEY = "model_testing";

    /** Base models: PhyML name, own free parameters, equal base frequencies. */
    private enum Base {
        /**
         * Own parameter counts are the substitution-rate parameters plus three free base
         * frequencies where frequencies are estimated; for example, HKY is 1 + 3 = 4 and GTR is 5
         * + 3 = 8. Models with equal frequencies get fixed 0.25 frequencies in the PhyML options.
         */
        JC("JC69", 0, true), K80("K80", 1, true), F81("F81", 3, false), HKY("HKY85", 4, false),
        TN93("TN93", 5, false), GTR("GTR", 8, false);

        final String phymlName;
        final int parameters;
        final boolean equalFrequencies;

        Base(String phymlName, int parameters, boolean equalFrequencies) {
            this.phymlName = phymlName;
            this.parameters = parameters;
            this.equalFrequencies = equalFrequencies;
        }
    }

    /** Number of gamma rate categories of the +G models. */
    static final int GAMMA_CATEGORIES = 4;

    /** One fitted model. */
    static final class Fit {
        /**
         * Built as the base name plus suffixes, e.g. "HKY+I+G", which is also the fit's key in the
         * map.
         */
        final String name;
        /**
         * Includes the 2n-3 branch lengths as well as the model's own parameters.
         */
        final int parameters;
        final double logLikelihood;

        Fit(String name, int parameters, double logLikelihood) {
            this.name = name;
            this.parameters = parameters;
            this.logLikelihood = logLikelihood;
        }

        /**
         * AIC = -2 lnL + 2k; for lnL = -1000 and k = 10 this gives 2020.
         */
        double aic() {
            return -2 * logLikelihood + 2 * parameters;
        }

        double aicc(int sites) {
            // The AICc correction is 2k(k+1)/(n-k-1). With 100 sites and k = 10 it adds 220/89,
            // about 2.47. A denominator of zero or less gives infinity, so that model ranks last.
            int denominator = sites - parameters - 1;
            return denominator <= 0 ? Double.POSITIVE_INFINITY : aic() + 2.0 * parameters * (parameters + 1) / denominator;
        }

        double bic(int sites) {
            // BIC = -2 lnL + k ln(sites); with 1000 sites and k = 10 the penalty is 10 x 6.908,
            // about 69.08.
            return -2 * logLikelihood + parameters * Math.log(sites);
        }
    }

    public ModelTestingAlgo(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }

    @Override
    public String getName() {
        return "Model Testing";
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
        return Collections.singletonList(new ModelTestingParameters(parameters));
    }

    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor)
            throws AlgoException, InterruptedException {
        ModelTestingParameters p = new ModelTestingParameters(getParameters());
        // Boolean.TRUE.equals treats an unset (null) value as not selected.
        boolean hlrt = Boolean.TRUE.equals(p.dohLRT.get());
        boolean bic = Boolean.TRUE.equals(p.doBIC.get());
        boolean aic = Boolean.TRUE.equals(p.doAIC.get());
        boolean aicc = Boolean.TRUE.equals(p.doAICc.get());
        if (!hlrt && !bic && !aic && !aicc) {
            throw new AlgoException("You must select at least one of hLRT, BIC, AIC and AICc");
        }
        // An unset level falls back to 0.01; the range check applies only when hLRT is selected.
        double alpha = p.hLRTConfidence.get() == null ? 0.01 : p.hLRTConfidence.get();
        if (hlrt && !(alpha > 0 && alpha < 1)) {
            throw new AlgoException("The hLRT confidence level must lie between 0 and 1 (was " + alpha + ")");
        }
        // Anything other than exactly one Alignment input is rejected before any work starts.
        if (getInputObjects().size() != 1 || !(getInputObjects().get(0) instanceof Alignment)) {
            throw new AlgoException("Model testing needs exactly one nucleotide alignment");
        }
        Alignment alignment = (Alignment) getInputObjects().get(0);
        if (!SequenceTools.isNucleotide((SequenceSource) alignment)) {
            throw new AlgoException("Model testing needs a nucleotide alignment");
        }
        int sites = alignment.getLength();
        int taxa = alignment.getSequenceCount();

        // An unset method falls back to neighbour joining.
        TreeMethod method = p.startTreeAlgo.get() == null ? TreeMethod.NEIGHBOR_JOINING : p.startTreeAlgo.get();
        Sequence[] sequences = new Sequence[taxa];
        for (int i = 0; i < taxa; i++) {
            sequences[i] = alignment.getSequence(i);
        }
        Map<String, Fit> fits = new LinkedHashMap<>();
        // try-with-resources removes PhyML's temporary folder once all fits are done, or when any
        // run fails.
        try (Phyml phyml = new Phyml(alignment)) {
            // The base tree is built once from the alignment's distances, and every model is
            // fitted over the same start tree.
            PhyloTree base = DistanceTrees.buildTree(method, sequences, DistanceTrees.alignmentDistances(alignment));
            String start = phyml.toNewick(base);
            for (Base b : Base.values()) {
                for (int variant = 0; variant < 4; variant++) {
                    boolean invariable = (variant & 1) != 0;
                    boolean gamma = (variant & 2) != 0;
                    String name = b.name() + (invariable ? "+I" : "") + (gamma ? "+G" : "");
                    List<String> options = new ArrayList<>(Arrays.asList("-d", "nt", "-m", b.phymlName,
                            "-f", b.equalFrequencies ? "0.25,0.25,0.25,0.25" : "e", "-v", invariable ? "e" : "0",
                            "-c", gamma ? Integer.toString(GAMMA_CATEGORIES) : "1", "-o", "lr", "-b", "0"));
                    if (gamma) {
                        // The gamma shape is estimated only when gamma categories are in use.
                        options.addAll(Arrays.asList("-a", "e"));
                    }
                    // These three bases each estimate a transition/transversion ratio.
                    if (b == Base.K80 || b == Base.HKY || b == Base.TN93) {
                        options.addAll(Arrays.asList("-t", "e"));
                    }
                    // Free parameters = branch lengths + own parameters + 1 for +I + 1 for +G; for
                    // 10 taxa, HKY+I+G gives 17 + 4 + 1 + 1 = 23.
                    int k = (2 * taxa - 3) + b.parameters + (invariable ? 1 : 0) + (gamma ? 1 : 0);
                    // Only the log-likelihood of each run is kept; the fitted tree is not used.
                    fits.put(name, new Fit(name, k, phyml.run(options, start).logLikelihood));
                }
            }
        }

        List<ClcObject> outputs = new ArrayList<>();
        List<String> best = new ArrayList<>();
        List<Object[]> tests = new ArrayList<>();
        if (hlrt) {
            // Runs before the table is built, filling tests with one row per comparison for the
            // hLRT table.
            best.add("hLRT: " + hierarchicalTests(fits, alpha, tests));
        }
        List<String> columns = new ArrayList<>(Arrays.asList("Model", "Free parameters", "Log likelihood"));
        // Comparators are added in BIC, AIC, AICc order, so the first selected criterion decides
        // the row order of the table.
        List<Comparator<Fit>> orders = new ArrayList<>();
        if (bic) {
            columns.add("BIC");
            orders.add(Comparator.comparingDouble(f -> f.bic(sites)));
            // Each criterion's best model is the fit with the smallest value of that criterion.
            best.add("BIC: " + Collections.min(fits.values(), orders.get(orders.size() - 1)).name);
        }
        if (aic) {
            columns.add("AIC");
            orders.add(Comparator.comparingDouble(Fit::aic));
            best.add("AIC: " + Collections.min(fits.values(), orders.get(orders.size() - 1)).name);
        }
        if (aicc) {
            columns.add("AICc");
            orders.add(Comparator.comparingDouble(f -> f.aicc(sites)));
            best.add("AICc: " + Collections.min(fits.values(), orders.get(orders.size() - 1)).name);
        }
        List<Fit> ranked = new ArrayList<>(fits.values());
        // With only hLRT selected, rows keep the fitting order: each base in turn with its plain,
        // +I, +G and +I+G variants.
        if (!orders.isEmpty()) {
            ranked.sort(orders.get(0));
        }
        // E.g. "Best model - hLRT: HKY+G; AIC: GTR+G (base tree: ..., 10 sequences, 1200 sites)".
        String header = "Best model - " + String.join("; ", best) + " (base tree: " + method + ", " + taxa + " sequences, "
                + sites + " sites)";
        GeneralClcTabular.Builder table = GeneralClcTabular.createBuilder(alignment.getName() + " model testing", header,
                columns.toArray(new String[0]));
        for (Fit f : ranked) {
            // Log-likelihood and criterion values are rounded to four decimals for display only;
            // ranking used the unrounded values.
            List<Object> row = new ArrayList<>(Arrays.asList(f.name, f.parameters, round(f.logLikelihood)));
            if (bic) {
                row.add(round(f.bic(sites)));
            }
            if (aic) {
                row.add(round(f.aic()));
            }
            if (aicc) {
                row.add(round(f.aicc(sites)));
            }
            table.addRow(row.toArray());
        }
        GeneralClcTabular result = table.finish();
        result.setDescription(header);
        outputs.add(result);
        if (hlrt) {
            // The hLRT table's rows come from tests, in the order the comparisons were made.
            GeneralClcTabular.Builder lrt = GeneralClcTabular.createBuilder(alignment.getName() + " hLRT",
                    String.format(Locale.ROOT, "Hierarchical likelihood ratio tests at significance level %s", alpha),
                    new String[] {"Null model", "Alternative model", "2 x log likelihood difference", "Degrees of freedom",
                        "p-value", "Accepted model"});
            for (Object[] t : tests) {
                lrt.addRow(t);
            }
            outputs.add(lrt.finish());
        }
        // Both tables are posted together in one call after all computation.
        handler.postOutputObjects(outputs, this);
    }

    /**
     * Walks the hierarchy: base frequencies (JC/F81), transition/transversion ratio (K80/HKY),
     * TN93 and GTR rates (from HKY), then gamma rates and invariable sites. A test rejects the
     * simpler model when its p-value is below alpha; the tests of +G and +I lie on the boundary of
     * the parameter space and use half the chi-square p-value. Returns the accepted model.
     */
    static String hierarchicalTests(Map<String, Fit> fits, double alpha, List<Object[]> tests) {
        // JC is tested against F81 (3 extra frequency parameters). The winner is then tested for a
        // transition/transversion ratio: JC against K80, or F81 against HKY. The TN93 and GTR
        // steps follow only when HKY is accepted, so K80 ends the rate branch.
        String base = test(fits, "JC", "F81", 3, false, alpha, tests);
        base = test(fits, base, base.equals("JC") ? "K80" : "HKY", 1, false, alpha, tests);
        if (base.equals("HKY")) {
            base = test(fits, base, "TN93", 1, false, alpha, tests);
            if (base.equals("TN93")) {
                base = test(fits, base, "GTR", 3, false, alpha, tests);
            }
        }
        String model = test(fits, base, base + "+G", 1, true, alpha, tests);
        // If +G was accepted the invariable-site test is base+G against base+I+G; otherwise it is
        // base against base+I.
        String withI = model.endsWith("+G") ? base + "+I+G" : base + "+I";
        return test(fits, model, withI, 1, true, alpha, tests);
    }

    private static String test(Map<String, Fit> fits, String simple, String complex, int df, boolean boundary,
            double alpha, List<Object[]> tests) {
        // The statistic is clamped at zero because an optimised complex model can end slightly
        // below the simpler one. With lnL -1010 against -1005, the statistic is 10.
        double lr = Math.max(0, 2 * (fits.get(complex).logLikelihood - fits.get(simple).logLikelihood));
        // For a statistic of 10 with 1 degree of freedom, p is about 0.00157; halved on the
        // boundary it is about 0.00078.
        double pValue = chiSquareSurvival(lr, df);
        if (boundary) {
            pValue /= 2;
        }
        // Strictly below alpha rejects the simpler model; a p-value equal to alpha keeps it.
        String accepted = pValue < alpha ? complex : simple;
        // The statistic is rounded in the row but the p-value is stored unrounded.
        tests.add(new Object[] {simple, complex, round(lr), df, pValue, accepted});
        return accepted;
    }

    /** P(X > x) for X chi-square distributed with df degrees of freedom. */
    public static double chiSquareSurvival(double x, int df) {
        // A zero or negative statistic means no evidence for the complex model, so p = 1.
        if (x <= 0) {
            return 1.0;
        }
        // Chi-square with df degrees of freedom is gamma with shape df/2 at x/2; e.g. df = 2, x =
        // 2 gives Q(1, 1) = e^-1, about 0.368.
        return upperIncompleteGammaRatio(df / 2.0, x / 2.0);
    }

    /** Q(a, x) = Gamma(a, x) / Gamma(a): by its series for x < a + 1, else by its continued fraction. */
    static double upperIncompleteGammaRatio(double a, double x) {
        // The common factor x^a e^-x / Gamma(a) is kept as a logarithm so large x or a do not
        // overflow before it is applied.
        double logPrefactor = -x + a * Math.log(x) - logGamma(a);
        // The series gives the lower ratio P(a, x), and Q is 1 - P. For a = 1, x = 1 the sum tends
        // to e - 1, about 1.718. Times e^-1 that gives P of about 0.632, so Q is about 0.368.
        if (x < a + 1) {
            double term = 1.0 / a;
            double sum = term;
            for (int n = 1; n < 1000; n++) {
                term *= x / (a + n);
                sum += term;
                // Stops once a term no longer changes the sum at about 15 significant digits, or
                // after 1000 terms.
                if (Math.abs(term) < Math.abs(sum) * 1e-15) {
                    break;
                }
            }
            // Clamped at zero because rounding can push 1 - P slightly below zero when P is near
            // 1.
            return Math.max(0, 1 - sum * Math.exp(logPrefactor));
        }
        // Lentz's method for the continued fraction of Gamma(a, x).
        double tiny = 1e-300;
        // Lentz's recurrences replace any near-zero denominator with tiny so the iteration never
        // divides by zero.
        double b = x + 1 - a;
        double c = 1 / tiny;
        double d = 1 / b;
        double h = d;
        for (int i = 1; i < 1000; i++) {
            double an = -i * (i - a);
            b += 2;
            d = an * d + b;
            if (Math.abs(d) < tiny) {
                d = tiny;
            }
            c = b + an / c;
            if (Math.abs(c) < tiny) {
                c = tiny;
            }
            d = 1 / d;
            double delta = d * c;
            h *= delta;
            // Converged when the update factor differs from 1 by less than 1e-15, or after 1000
            // steps.
            if (Math.abs(delta - 1) < 1e-15) {
                break;
            }
        }
        return Math.exp(logPrefactor) * h;
    }

    /** ln Gamma(a) for a > 0 (Lanczos approximation, g = 7). */
    static double logGamma(double a) {
        double[] c = {0.99999999999980993, 676.5203681218851, -1259.1392167224028, 771.32342877765313,
            -176.61502916214059, 12.507343278686905, -0.13857109526572012, 9.9843695780195716e-6, 1.5056327351493116e-7};
        // Below 0.5 the reflection formula moves the argument to 1 - a, which is above 0.5, so the
        // recursion runs only once.
        if (a < 0.5) {
            return Math.log(Math.PI / Math.abs(Math.sin(Math.PI * a))) - logGamma(1 - a);
        }
        // After the shift, the result for a = 1 comes out near ln Gamma(1) = 0.
        a -= 1;
        double sum = c[0];
        double t = a + 7.5;
        for (int i = 1; i < c.length; i++) {
            sum += c[i] / (a + i);
        }
        return 0.5 * Math.log(2 * Math.PI) + (a + 0.5) * Math.log(t) - t + Math.log(sum);
    }

    private static double round(double value) {
        // Rounds to four decimals, e.g. 12.345678 becomes 12.3457.
        return Math.round(value * 10000) / 10000.0;
    }
}
