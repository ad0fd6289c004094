// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm;

import java.util.concurrent.Callable;

/** Runs code that changes data objects, where such changes are allowed. */
public interface CallableExecutor {
    <T> T execute(Callable<T> callable) throws Exception;
}
