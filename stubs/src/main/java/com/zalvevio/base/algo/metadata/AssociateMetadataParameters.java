// Stand-in for the absent workbench host.
package com.zalvevio.base.algo.metadata;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.Keys;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.ArrayList;
import java.util.List;

/** Parameters of automatic association: the metadata tables, the role and the matching scheme. */
public class AssociateMetadataParameters extends AlgoParametersInterpreter {
    public static final String CLASS_KEY = "associate_metadata";

    public final ClcObjectKey tables;
    public final Key<String> role;
    public final Key<MatchingScheme> matchingScheme;

    public AssociateMetadataParameters(AlgoParameters parameters) {
        super(parameters);
        tables = Keys.newClcObjectKey(this, "metadata-tables").labelled("Metadata tables").multiplicity(1, Integer.MAX_VALUE).done();
        role = Keys.newKey(this, "role", String.class).labelled("Role").defaultsTo("Sample").done();
        matchingScheme = Keys.newKey(this, "matching-scheme", MatchingScheme.class).labelled("Matching scheme")
                .defaultsTo(MatchingScheme.getDefault()).done();
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }

    /** The metadata tables the parameters refer to (those that can be found). */
    public List<MetadataTableObject> getTableObjects(ApplicationContext context) {
        List<MetadataTableObject> result = new ArrayList<>();
        for (ClcObject o : tables.getClcObjects(context)) {
            if (o instanceof MetadataTableObject) {
                result.add((MetadataTableObject) o);
            }
        }
        return result;
    }
}
