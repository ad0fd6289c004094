// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.batchable;

/** One item of a batch. */
public class BatchableElementBatchMember {
    private final String name;

    public BatchableElementBatchMember(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
