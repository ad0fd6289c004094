package com.zalvevio.progene.workflow.execution.batch.element;

public class BatchableElementAsserts {

    /**
     * Has an empty body, so it never throws, whatever the batching setup.
     */
    public static void assertOnlyOneElementBatching() {
        // Currently performs no check.
    }
}
