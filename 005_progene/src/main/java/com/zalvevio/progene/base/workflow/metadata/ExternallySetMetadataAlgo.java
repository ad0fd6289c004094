package com.zalvevio.progene.base.workflow.metadata;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.base.workflow.metadata.ExternallySetMetadataParameters;
import com.zalvevio.api.clc.base.workflow.metadata.MetadataColumnAndValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Externally Set Metadata: the element that holds the metadata of a workflow batch, set from
 * outside the workflow (the batch definition) in its parameters. It has no connections; the
 * workflow run reads the metadata from it. Run on its own it reports the metadata it holds.
 */
public class ExternallySetMetadataAlgo extends Algo {

    public static final String CLASS_KEY = ExternallySetMetadataParameters.HOLDER_ID;

    public ExternallySetMetadataAlgo(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }

    @Override
    public String getName() {
        return "Externally Set Metadata";
    }

    @Override
    public Collection<? extends AlgoParametersInterpreter> getInterpreters(AlgoParameters parameters) {
        return Collections.singletonList(new ExternallySetMetadataParameters(parameters));
    }

    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor) {
        List<String> entries = new ArrayList<>();
        for (MetadataColumnAndValue each : new ExternallySetMetadataParameters(getParameters()).getMetadataEntries()) {
            entries.add(each.getColumnName() + ": " + each.getValue());
        }
        handler.postMessage(entries.isEmpty() ? "No batch metadata is set" : "Batch metadata: " + String.join(", ", entries), this);
    }
}
