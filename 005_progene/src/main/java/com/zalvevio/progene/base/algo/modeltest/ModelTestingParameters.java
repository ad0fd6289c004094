/*
 * Declares the Model Testing options: the base-tree method, the hLRT switch and its significance
 * level, and switches for BIC, AIC and AICc, each with a default. The algorithm reads them through
 * these keys and treats an unset value as its default.
 */
package com.zalvevio.progene.base.algo.modeltest;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.Keys;
import com.zalvevio.progene.base.algo.tree.TreeMethod;

/**
 * Parameters of Model Testing: how the base tree is built, and which criteria rank the models
 * (hierarchical likelihood ratio tests at a significance level, BIC, AIC, AICc).
 */
public class ModelTestingParameters extends AlgoParametersInterpreter {

    /**
     * Read in ModelTestingAlgo.calculate through get(), which may return null; the algorithm falls
     * back to neighbour joining in that case.
     */
    public final Key<TreeMethod> startTreeAlgo;
    public final Key<Boolean> dohLRT;
    /**
     * The default of 0.01 matches the algorithm's own fallback when the value is null.
     */
    public final Key<Double> hLRTConfidence;
    /**
     * All four criterion switches default to on; the algorithm refuses to run if all are turned
     * off.
     */
    public final Key<Boolean> doBIC;
    public final Key<Boolean> doAIC;
    public final Key<Boolean> doAICc;

    public ModelTestingParameters(AlgoParameters parameters) {
        super(parameters);
        startTreeAlgo = Keys.newKey(this, "startTreeAlgo", TreeMethod.class).labelled("Base tree method")
            .defaultsTo(TreeMethod.NEIGHBOR_JOINING).done();
        dohLRT = Keys.newKey(this, "dohLRT", Boolean.class).labelled("Hierarchical likelihood ratio test (hLRT)")
            .defaultsTo(Boolean.TRUE).done();
        hLRTConfidence = Keys.newKey(this, "hLRTConfidence", Double.class).labelled("Significance level of each LRT")
            .describedAs("Significance level of each likelihood ratio test: the simpler model is rejected when the p-value is below it")
            .defaultsTo(0.01).done();
        doBIC = Keys.newKey(this, "doBIC", Boolean.class).labelled("Bayesian information criterion (BIC)")
            .defaultsTo(Boolean.TRUE).done();
        doAIC = Keys.newKey(this, "doAIC", Boolean.class).labelled("Akaike information criterion (AIC)")
            .defaultsTo(Boolean.TRUE).done();
        doAICc = Keys.newKey(this, "doAICc", Boolean.class).labelled("Corrected Akaike information criterion (AICc)")
            .defaultsTo(Boolean.TRUE).done();
    }

    @Override
    public String getClassKey() {
        // Shares the algorithm's class key, which ties these parameters to Model Testing.
        return ModelTestingAlgo.CLASS_KEY;
    }
}
