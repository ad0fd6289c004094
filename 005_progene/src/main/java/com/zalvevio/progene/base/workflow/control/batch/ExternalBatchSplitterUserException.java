package com.zalvevio.progene.base.workflow.control.batch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The inputs cannot be split as configured; the messages tell the user what to change.
 */
public class ExternalBatchSplitterUserException extends ExternalBatchSplitterException {

    private static final long serialVersionUID = 1L;

    private final List<String> messages;

    public ExternalBatchSplitterUserException(List<String> messages) {
        super(String.join("\n", messages));
        this.messages = Collections.unmodifiableList(new ArrayList<>(messages));
    }

    public List<String> getMessages() {
        return messages;
    }
}
