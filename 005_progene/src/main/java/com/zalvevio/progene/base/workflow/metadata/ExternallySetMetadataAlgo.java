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
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Externally Set Metadata: the element that holds the metadata of a workflow batch, set from
 * outside the workflow (the batch definition) in its parameters. It has no connections; the
 * workflow run hands it the batch's results, and it associates them with a metadata row of the
 * batch's entries, so that the results of each batch unit carry its metadata.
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
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor) throws InterruptedException {
        Map<String, String> entries = new LinkedHashMap<>();
        for (MetadataColumnAndValue each : new ExternallySetMetadataParameters(getParameters()).getMetadataEntries()) {
            entries.put(each.getColumnName(), each.getValue());
        }
        if (!entries.isEmpty() && !getInputObjects().isEmpty()) {
            new MetadataAssociations("Batch metadata", new ArrayList<>(entries.keySet())).associate(getInputObjects(), entries);
        }
        handler.postOutputObjects(getInputObjects(), this);
    }
}
