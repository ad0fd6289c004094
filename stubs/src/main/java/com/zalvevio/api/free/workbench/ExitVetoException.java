// Stand-in for the absent workbench host.
package com.zalvevio.api.free.workbench;

public class ExitVetoException extends Exception {
    private static final long serialVersionUID = 1L;

    public ExitVetoException(String message) {
        super(message);
    }
}
