/*
 * Unchecked exception for failures while deciding batch sets, so callers need not declare it; its
 * constructors follow RuntimeException's message and cause forms.
 */
package com.zalvevio.progene.workflow.execution.batch;

/** Indicates problems during batch set decision making. */
public class WorkflowBatchDeciderException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public WorkflowBatchDeciderException() {
  }

  public WorkflowBatchDeciderException(String s, Throwable throwable) {
    super(s, throwable);
  }

  public WorkflowBatchDeciderException(String s) {
    super(s);
  }

  public WorkflowBatchDeciderException(Throwable throwable) {
    super(throwable);
  }
}
