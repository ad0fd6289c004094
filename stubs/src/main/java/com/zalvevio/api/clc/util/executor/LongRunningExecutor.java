// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.util.executor;

public abstract class LongRunningExecutor {
}
