package com.zalvevio.progene.workflow.execution.batch.iterate;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectBatch;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectBatchException;

import java.util.List;

/**
 * Object that tells whether a Workflow/ParameterisedWorkflow may be adjusted by input organization
 * Also supplies the data needed to perform a rewrite by input organization.
 */
public interface RewriteByInputOrganizationDecider {

    /** Null instance */
    public static final RewriteByInputOrganizationDecider NULL_INSTANCE = new NullRewriteByInputOrganizationDecider();

    /**
     *
     * @return {@code true} iff rewriting by input organization is suitable/applicable for the
     * workflow
     */
    public boolean isSimpleIterate();

    /**
     * Returns the "main" input element to be used with {@link InputOrganizationIterateHandler}.
     *
     * @return "main" input element to be used with {@link InputOrganizationIterateHandler}
     */
    public WorkflowElement getInputElement();

    /**
     * The inputs to be used by the rewritten workflow.
     *
     * @return non-descructively fetch inputs
     * @throws WorkflowInputObjectBatchException if no valid input is available
     */
    public List<? extends WorkflowInputObjectBatch> getInputObjectBatchesForInputElement() throws WorkflowInputObjectBatchException;

    /**
     * Null object implementation of {@link RewriteByInputOrganizationDecider}
     */
    public static class NullRewriteByInputOrganizationDecider implements RewriteByInputOrganizationDecider {

        /**
         * The null instance never reports a simple iterate. Its other two methods throw, so they
         * are only meant to be reached when isSimpleIterate returned true.
         */
        @Override
        public boolean isSimpleIterate() {
            return false;
        }

        /**
         * Throws unconditionally, because the null instance has no input element.
         */
        @Override
        public WorkflowElement getInputElement() {
            throw new UnsupportedOperationException("Did not expect this to be called");
        }

        /**
         * Throws unconditionally rather than returning an empty list.
         */
        @Override
        public List<WorkflowInputObjectBatch> getInputObjectBatchesForInputElement() {
            throw new UnsupportedOperationException("Did not expect this to be called");
        }

    }
}
