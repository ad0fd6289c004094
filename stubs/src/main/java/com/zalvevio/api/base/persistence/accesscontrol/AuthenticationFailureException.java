// Stand-in for the absent workbench host.
package com.zalvevio.api.base.persistence.accesscontrol;

/** The user may not do what was asked. */
public class AuthenticationFailureException extends Exception {
    private static final long serialVersionUID = 1L;

    public AuthenticationFailureException(String message) {
        super(message);
    }
}
