/*
 * Carries a workflow element and its algorithm parameters to batching registrants. It also holds a
 * string-keyed value store that callers can fill and read back across calls on the same instance.
 */
package com.zalvevio.progene.workflow.execution.batch.element;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.util.executor.BusyLongRunningExecutor;
import com.zalvevio.api.clc.util.executor.LongRunningExecutor;
import com.zalvevio.api.clc.workflow.batchable.BatchableElementInput;

import java.util.HashMap;
import java.util.Map;

public class BatchableElementInputImpl implements BatchableElementInput {

    private final WorkflowElement element;
    private final AlgoParameters algoParameters;
    /**
     * This map belongs to one instance. Putting a value under an existing key replaces the old
     * one, and getValue returns null for a key that was never put.
     */
    private final Map<String, Object> cache = new HashMap<>();

    public BatchableElementInputImpl(WorkflowElement element, AlgoParameters algoParameters) {
        this.element = element;
        this.algoParameters = algoParameters;
    }

    @Override
    public WorkflowElement getElement() {
        return element;
    }

    public AlgoParameters getAlgoParameters() {
        return algoParameters;
    }

    public void putValue(String key, Object value) {
        this.cache.put(key, value);
    }

    public Object getValue(String key) {
        return cache.get(key);
    }

    public LongRunningExecutor getExecutor() {
        // Every call gets the same shared workbench executor, not one made per input.
        return BusyLongRunningExecutor.WORKBENCH_INSTANCE;
    }
}
