// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.algo.tree;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.Keys;
import com.zalvevio.api.free.datatypes.bioinformatics.tree.PhyloTree;

/** Parameters of maximum likelihood phylogeny. */
public class MlPhylParameters extends AlgoParametersInterpreter {
    public static final String CLASS_KEY = "mlphyl";

    /** Nucleotide substitution models. */
    public enum SubstitutionModelEnum {
        JC, K80, HKY, F81, GTR
    }

    /** Protein substitution models. */
    public enum ProteinSubstitutionModelEnum {
        WAG, JTT, DAYHOFF, LG
    }

    /** How the start tree is built when none is given. */
    public enum StartTreeAlgoEnum {
        NEIGHBOR_JOINING, UPGMA
    }

    public final ClcObjectKey startTree;
    public final Key<StartTreeAlgoEnum> startTreeAlgo;
    public final Key<SubstitutionModelEnum> substitutionModel;
    public final Key<ProteinSubstitutionModelEnum> proteinSubstitutionModel;
    public final Key<Double> ratio;
    public final Key<Boolean> includeRateVariation;
    public final Key<Integer> categories;
    public final Key<Double> gammaParam;
    public final Key<Boolean> estimateParameters;
    public final Key<Boolean> estimateTopology;
    public final Key<Boolean> estimateGamma;
    public final Key<Boolean> useBootstrap;
    public final Key<Integer> bootstrapRep;

    public MlPhylParameters(AlgoParameters parameters) {
        super(parameters);
        startTree = Keys.newClcObjectKey(this, "starttree").labelled("Existing start tree").multiplicity(0, 1).done();
        startTree.addTypeConstraint(PhyloTree.class);
        startTreeAlgo = Keys.newKey(this, "starttreealgo", StartTreeAlgoEnum.class).labelled("Start tree method")
            .defaultsTo(StartTreeAlgoEnum.NEIGHBOR_JOINING).done();
        substitutionModel = Keys.newKey(this, "model", SubstitutionModelEnum.class).labelled("Nucleotide substitution model")
            .defaultsTo(SubstitutionModelEnum.HKY).done();
        proteinSubstitutionModel = Keys.newKey(this, "proteinmodel", ProteinSubstitutionModelEnum.class)
            .labelled("Protein substitution model").defaultsTo(ProteinSubstitutionModelEnum.WAG).done();
        ratio = Keys.newKey(this, "ratio", Double.class).labelled("Transition/transversion ratio").defaultsTo(2.0).done();
        includeRateVariation = Keys.newKey(this, "ratevariation", Boolean.class).labelled("Include rate variation")
            .defaultsTo(Boolean.FALSE).done();
        categories = Keys.newKey(this, "categories", Integer.class).labelled("Number of substitution rate categories")
            .defaultsTo(4).done();
        gammaParam = Keys.newKey(this, "gamma", Double.class).labelled("Gamma distribution parameter").defaultsTo(1.0).done();
        estimateParameters = Keys.newKey(this, "estimateparameters", Boolean.class)
            .labelled("Estimate substitution rate parameter(s)").defaultsTo(Boolean.TRUE).done();
        estimateTopology = Keys.newKey(this, "estimatetopology", Boolean.class).labelled("Estimate topology")
            .defaultsTo(Boolean.TRUE).done();
        estimateGamma = Keys.newKey(this, "estimategamma", Boolean.class)
            .labelled("Estimate gamma distribution parameter").defaultsTo(Boolean.FALSE).done();
        useBootstrap = Keys.newKey(this, "bootstrap", Boolean.class).labelled("Perform bootstrap analysis")
            .defaultsTo(Boolean.FALSE).done();
        bootstrapRep = Keys.newKey(this, "replicates", Integer.class).labelled("Replicates").defaultsTo(100).done();
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }
}
