/*
 * Adapts a batch member so an input filter, which tests WorkflowInputObject values, can judge it.
 * The name is taken from the member, and the type is reported as imported for every member.
 */
package com.zalvevio.progene.workflow.execution.batch.element;

import com.zalvevio.api.clc.workflow.batchable.BatchableElementBatchMember;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectType;

/**
 * Implementation of a WorkflowInputObject around a batch member.
 */
class BatchableElementBatchMemberAsWorkflowInputObject implements WorkflowInputObject {

    private final BatchableElementBatchMember member;

    public BatchableElementBatchMemberAsWorkflowInputObject(BatchableElementBatchMember member) {
        this.member = member;
    }

    public BatchableElementBatchMember getMember() {
        return member;
    }

    @Override
    public String getName() {
        return member.getName();
    }

    @Override
    public WorkflowInputObjectType getType() {
        // This is fixed for every member, so a filter that checks the type treats all batch
        // members alike.
        return WorkflowInputObjectType.IMPORTED;
    }
}
