// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.base.algo.motif;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.Keys;

/** Parameters of Motif Search. */
public class MotifSearchParameters extends AlgoParametersInterpreter {
    public static final String CLASS_KEY = "motif_search";

    public final Key<MotifSearchType> motifSearchTypeKey;
    /** The motif (or expression) for the types other than MOTIF_LIST. */
    public final Key<String> motifKey;
    public final ClcObjectKey motifListKey;
    public final Key<MotifSearchAccuracy> accuracyKey;
    public final Key<Boolean> includeNegativeStrandKey;
    public final Key<Boolean> excludeNMatchesKey;

    public MotifSearchParameters(AlgoParameters parameters) {
        super(parameters);
        motifSearchTypeKey = Keys.newKey(this, "search-type", MotifSearchType.class).labelled("Motif types")
            .defaultsTo(MotifSearchType.SIMPLE).done();
        motifKey = Keys.newKey(this, "motif", String.class).labelled("Motif").defaultsToNull().done();
        // a motif list is a data object, so the key is an object key (it may take a reference data role)
        motifListKey = Keys.newClcObjectKey(this, "motif-list").labelled("Motif list").defaultsToNull().done();
        accuracyKey = Keys.newKey(this, "accuracy", MotifSearchAccuracy.class).labelled("Accuracy")
            .defaultsTo(MotifSearchAccuracy.HUNDRED).done();
        includeNegativeStrandKey = Keys.newKey(this, "negative-strand", Boolean.class)
            .labelled("Search for reverse complement").defaultsTo(Boolean.TRUE).done();
        excludeNMatchesKey = Keys.newKey(this, "exclude-n", Boolean.class)
            .labelled("Exclude unknown regions").defaultsTo(Boolean.FALSE).done();
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }
}
