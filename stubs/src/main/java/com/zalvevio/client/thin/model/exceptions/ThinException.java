// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.exceptions;

public class ThinException extends Exception {
    public ThinException(String message) {
        super(message);
    }
}
