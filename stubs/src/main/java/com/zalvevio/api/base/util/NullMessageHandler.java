// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

/** A message handler that drops every message. */
public final class NullMessageHandler implements MessageHandler {
    public static final NullMessageHandler NULL_INSTANCE = new NullMessageHandler();

    private NullMessageHandler() {
    }

    @Override
    public void postMessage(String message) {
    }
}
