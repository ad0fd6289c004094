// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.batchable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A named group of members that one workflow run handles. */
public class BatchableElementBatch {
    private final String name;
    private final List<BatchableElementBatchMember> members;

    public BatchableElementBatch(String name, List<? extends BatchableElementBatchMember> members) {
        this.name = name;
        this.members = Collections.unmodifiableList(new ArrayList<>(members));
    }

    public String getName() {
        return name;
    }

    public List<? extends BatchableElementBatchMember> getMembers() {
        return members;
    }
}
