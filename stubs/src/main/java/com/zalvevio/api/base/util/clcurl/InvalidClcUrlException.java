// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util.clcurl;

/** A url that is not a valid clc url, or not of the kind needed. */
public class InvalidClcUrlException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidClcUrlException(String message) {
        super(message);
    }
}
