// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.algorithm.parameter;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.keys.FileKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.Keys;

/** Parameters of an importer: the files to import and whether unknown files are skipped. */
public class ImportParameters extends AlgoParametersInterpreter {
    public static final String CLC_FORMAT_CLASS_KEY = "clc_format_import";
    public static final String TRACE_CLASS_KEY = "trace_files_import";
    public static final String FILES = "files";

    private final String classKey;
    public final FileKey filesKey;
    public final Key<Boolean> ignoreUnknownFilesKey;

    public ImportParameters(AlgoParameters parameters, String classKey) {
        super(parameters);
        this.classKey = classKey;
        filesKey = register(new FileKey(this, FILES));
        filesKey.setShortDescription("Files");
        filesKey.setMultiplicity(1, Integer.MAX_VALUE);
        filesKey.setMandatory(true);
        ignoreUnknownFilesKey = Keys.newKey(this, "ignore-unknown", Boolean.class).labelled("Ignore unsupported files")
            .defaultsTo(Boolean.TRUE).done();
    }

    public static ImportParameters createClcFormatParameters(AlgoParameters parameters) {
        return new ImportParameters(parameters, CLC_FORMAT_CLASS_KEY);
    }

    public static ImportParameters createTraceParameters(AlgoParameters parameters) {
        return new ImportParameters(parameters, TRACE_CLASS_KEY);
    }

    @Override
    public String getClassKey() {
        return classKey;
    }
}
