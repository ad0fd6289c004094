// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.exceptions;

public class CommandNotFoundException extends ServiceException {
    public CommandNotFoundException(String message) {
        super(message);
    }
}
