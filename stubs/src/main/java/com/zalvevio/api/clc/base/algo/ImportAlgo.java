// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.algo;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.base.algorithm.parameter.ImportParameters;
import com.zalvevio.api.clc.base.workflow.control.importer.DefaultImportSimpleIterateStrategy;
import com.zalvevio.api.clc.base.workflow.control.importer.ImportSimpleIterateStrategy;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.Collection;
import java.util.Collections;

/** An algo that imports files; usable on the fly for workflow inputs. */
public abstract class ImportAlgo extends Algo {
    protected ImportAlgo(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    /** The data types the importer produces. */
    public abstract Collection<? extends Class<? extends ClcObject>> getImportTypes();

    public boolean canImportAllTypes() {
        return false;
    }

    /** Unique key of the parameter that holds the files. */
    public String getFilesKey() {
        return AlgoParametersInterpreter.getUniqueKey(getClassKey(), ImportParameters.FILES);
    }

    /** Unique keys not offered when the importer runs inside a workflow. */
    public Collection<? extends String> getAutoImportExcludeKeys() {
        return Collections.singletonList(getFilesKey());
    }

    public ImportSimpleIterateStrategy getSimpleIterateStrategy() {
        return DefaultImportSimpleIterateStrategy.DEFAULT_INSTANCE;
    }
}
