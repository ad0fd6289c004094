/*
 * Batch decision failure that carries a list of messages meant for the user, with the exception
 * message built by joining them.
 */
package com.zalvevio.progene.workflow.execution.batch;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/** Indicates problems during batch set decision making which should be exposed to the user. */
public class WorkflowBatchDeciderUserException extends WorkflowBatchDeciderException {
  private static final long serialVersionUID = 1L;

  private final List<String> messages;

  public WorkflowBatchDeciderUserException(String message, Exception cause) {
    this(Collections.singletonList(message), cause);
  }

  public WorkflowBatchDeciderUserException(List<String> messages, Exception cause) {
    // For messages ["a", "b"] the exception message becomes "a; b", while getMessages still
    // returns the list as given.
    super(StringUtils.join(messages, "; "), cause);
    this.messages = messages;
  }

  public List<String> getMessages() {
    return messages;
  }

}
