// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

/** Receives messages for the user. */
public interface MessageHandler {
    void postMessage(String message);
}
