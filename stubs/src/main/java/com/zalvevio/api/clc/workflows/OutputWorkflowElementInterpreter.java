// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflows;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;

/** Parameters of a workflow output element: the pattern that names the results. */
public class OutputWorkflowElementInterpreter extends AlgoParametersInterpreter {
    public static final String CLASS_KEY = "workflow_output";
    public static final String DEFAULT_PATTERN = "{1}";

    public final OutputKey outputKey;

    public OutputWorkflowElementInterpreter(AlgoParameters parameters) {
        super(parameters);
        outputKey = register(new OutputKey(this));
        outputKey.setShortDescription("Output name");
        outputKey.setDefaults(DEFAULT_PATTERN);
        if (!parameters.hasParameter(outputKey.getUniqueKey())) {
            outputKey.putDefault();
        }
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }

    /** The name pattern key. */
    public static final class OutputKey extends Key<String> {
        OutputKey(AlgoParametersInterpreter interpreter) {
            super(interpreter, "name_pattern", String.class);
        }

        public String getDefault() {
            return getDefaults().isEmpty() ? null : getDefaults().get(0);
        }
    }
}
