/*
 * Unchecked exception that carries a collection of messages, keeping the given collection
 * reference rather than a copy.
 */
package com.zalvevio.progene.workflow.execution.batch;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

public class CommitIterateSettingsException extends RuntimeException {
  private static final long serialVersionUID = 1L;
  private final Collection<String> messages;

  public CommitIterateSettingsException(Collection<String> messages) {
    // Messages "a" and "b" give the exception text "a, b".
    super(StringUtils.join(messages, ", "));
    this.messages = messages;
  }

  public Collection<String> getMessages() {
    return messages;
  }
}
