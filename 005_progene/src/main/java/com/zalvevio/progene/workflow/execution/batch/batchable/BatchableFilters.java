package com.zalvevio.progene.workflow.execution.batch.batchable;

import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Support for setting input filters.
 *
 * This can be used to filter inputs to a workflow.
 */
public class BatchableFilters {

    /**
     * Suppliers are stored, so each filter is built when it is looked up. Setting the same key
     * again replaces the earlier supplier.
     */
    private final Map<BatchableFilterKey, Supplier<InputFilter>> keyToFilter = new HashMap<>();

    /**
     * Set an input filter.
     *
     * @param filterKey The key linked to the step
     * @param inputFilterSource The filter.
     */
    public void setFilter(BatchableFilterKey filterKey, Supplier<InputFilter> inputFilterSource) {
        this.keyToFilter.put(filterKey, inputFilterSource);
    }

    /**
     * Get the input filter (if set) for the given key of the step.
     *
     * @param filterKey The key of the step.
     * @return The input filter. <b>null</b> if not set.
     */
    public InputFilter getFilterIfSet(BatchableFilterKey filterKey) {
        // A key that was never set yields null, not a filter that includes everything. Callers
        // must check for null.
        Supplier<InputFilter> supplier = this.keyToFilter.get(filterKey);
        // Each call asks the supplier again, so repeated lookups may return different filter
        // instances.
        return supplier == null ? null : supplier.get();
    }

    public void clear() {
        this.keyToFilter.clear();
    }

    /**
     * Determines whether an input should be included.
     */
    public static interface InputFilter {

        /**
         * Called to test whether to include the given input (possibly element batch).
         *
         * @param inputObject The input - possibly an element batch.
         * @return whether to include it.
         */
        boolean include(WorkflowInputObject inputObject);
    }
}
