// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithm.internal;

import com.zalvevio.api.base.algorithm.PersistenceStructureBatchSet;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.List;
import java.util.function.Supplier;

// A workflow ready to run in an execution environment.
public interface ExecutableWorkflow extends Supplier<ParameterisedWorkflow> {
    void execute(AlgoExecutionEnvironment env, List<? extends ClcObject> inputs, AlgoParameters parameters,
            PersistenceContainer destination, AlgoExecutionState executionState) throws Exception;

    void executeBatch(AlgoExecutionEnvironment env, PersistenceStructureBatchSet batchSet, AlgoParameters parameters,
            AlgoExecutionState executionState) throws Exception;

    void populateExecutionStateBuilder(AlgoExecutionState.Builder builder);
}
