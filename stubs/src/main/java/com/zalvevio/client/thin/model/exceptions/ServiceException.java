// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.exceptions;

// A failed call to the server.
public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }
}
