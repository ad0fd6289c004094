// Stand-in for the absent workbench host.
package com.zalvevio.api.base.framework;

/** The site policy does not allow what was asked. */
public class PolicyDenialException extends Exception {
    private static final long serialVersionUID = 1L;

    public PolicyDenialException() {
        super("Not allowed by policy");
    }

    public PolicyDenialException(String message) {
        super(message);
    }
}
