// Stand-in for the absent workbench host.
package com.zalvevio.base.algo.metadata;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.keys.FileKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Keys;

/** Parameters of importing metadata rows: the file to read (tab or comma separated text, or Excel). */
public class ImportMetadataRowsParameters extends AlgoParametersInterpreter {
    public static final String CLASS_KEY = "import_metadata_rows";

    public final FileKey file;

    public ImportMetadataRowsParameters(AlgoParameters parameters) {
        super(parameters);
        file = new FileKey(this, "file");
        file.setShortDescription("File");
        file.setLongDescription("A table with a header row naming the metadata columns");
        file.setMandatory(true);
        register(file);
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }
}
