package com.zalvevio.progene.workflow.execution.batch.batchable;

/**
 * Key used for registering input filters.
 */
public interface BatchableFilterKey {

    /**
     * Instances are used as HashMap keys, so equal keys must return equal hash codes.
     */
    @Override
    int hashCode();

    @Override
    boolean equals(Object obj);
}
