// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm;

import com.zalvevio.api.base.util.MessageHandler;

/** Passes messages on to an algorithm's output handler. */
public class OutputHandlerAsMessageHandler implements MessageHandler {
    private final OutputHandler handler;
    private final Algo algo;

    public OutputHandlerAsMessageHandler(OutputHandler handler, Algo algo) {
        this.handler = handler;
        this.algo = algo;
    }

    @Override
    public void postMessage(String message) {
        handler.postMessage(message, algo);
    }
}
