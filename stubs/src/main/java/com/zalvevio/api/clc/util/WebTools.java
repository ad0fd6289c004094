// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public final class WebTools {
    private WebTools() {
    }

    /** A message for the user about a failed connection to a service. */
    public static String parseIOExceptionMessages(IOException e, String service) {
        if (e instanceof UnknownHostException) {
            return "Could not find the " + service + " server (" + e.getMessage() + "). Check your internet connection.";
        }
        if (e instanceof ConnectException || e instanceof SocketTimeoutException) {
            return "Could not connect to " + service + ": " + e.getMessage();
        }
        if (e instanceof FileNotFoundException) {
            return "The requested entry was not found at " + service + ".";
        }
        return "Communication with " + service + " failed: " + e.getMessage();
    }
}
