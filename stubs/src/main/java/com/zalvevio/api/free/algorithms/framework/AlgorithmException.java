// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithms.framework;

// An algorithm could not run on its input; the message is meant for the user.
public class AlgorithmException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int severity;

    public AlgorithmException(String message) {
        this(message, 0);
    }

    public AlgorithmException(String message, int severity) {
        super(message);
        this.severity = severity;
    }

    public AlgorithmException(String message, Throwable cause) {
        super(message, cause);
        this.severity = 0;
    }

    public int getSeverity() {
        return severity;
    }
}
