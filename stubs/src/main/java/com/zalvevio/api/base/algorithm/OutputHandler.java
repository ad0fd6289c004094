// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm;

import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.List;

/** Receives what an algorithm produces. */
public interface OutputHandler {
    void postOutputObjects(List<? extends ClcObject> objects, Algo algo) throws InterruptedException;

    /** Objects for one output channel of the algorithm; a handler that does not route by channel takes them as any output. */
    default void postOutputObjects(OutputChannel<?> channel, List<? extends ClcObject> objects, Algo algo) throws InterruptedException {
        postOutputObjects(objects, algo);
    }

    void postMessage(String message, Algo algo);
}
