// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm;

import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.List;

/** Receives what an algorithm produces. */
public interface OutputHandler {
    void postOutputObjects(List<? extends ClcObject> objects, Algo algo) throws InterruptedException;

    void postMessage(String message, Algo algo);
}
