// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm;

/** An algorithm failed. */
public class AlgoException extends Exception {
    private static final long serialVersionUID = 1L;

    public AlgoException(String message) {
        super(message);
    }

    public AlgoException(String message, Throwable cause) {
        super(message, cause);
    }

    public AlgoException(Throwable cause) {
        super(cause);
    }
}
