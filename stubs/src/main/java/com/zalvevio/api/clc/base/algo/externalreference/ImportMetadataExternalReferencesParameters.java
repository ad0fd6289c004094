// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.algo.externalreference;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.Keys;

/**
 * Parameters of importing the external files a metadata table refers to. The external object lists run in
 * parallel: index i of each describes the same file.
 */
public class ImportMetadataExternalReferencesParameters extends AlgoParametersInterpreter {
    public static final String CLASS_KEY = ImportMetadataExternalReferencesAlgo.CLASS_KEY;

    public final Key<ClcUrlBean> externalObjects;
    public final Key<Long> externalObjectMetadataRowIds;
    public final Key<String> externalObjectMetadataRoles;
    public final Key<String> externalObjectRelativePaths;
    /** Reference (url string) of the metadata table. */
    public final Key<String> metadataRef;

    public ImportMetadataExternalReferencesParameters(AlgoParameters parameters) {
        super(parameters);
        externalObjects = many(Keys.newKey(this, "external-objects", ClcUrlBean.class).labelled("External files"));
        externalObjectMetadataRowIds = many(Keys.newKey(this, "row-ids", Long.class).labelled("Metadata rows"));
        externalObjectMetadataRoles = many(Keys.newKey(this, "roles", String.class).labelled("Roles"));
        externalObjectRelativePaths = many(Keys.newKey(this, "relative-paths", String.class).labelled("Relative paths"));
        metadataRef = Keys.newKey(this, "metadata", String.class).labelled("Metadata table").defaultsToNull().done();
    }

    private static <T> Key<T> many(Keys.Builder<Key<T>> builder) {
        return builder.multiplicity(0, Integer.MAX_VALUE).defaultsToNull().done();
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }
}
