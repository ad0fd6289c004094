// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithm;

public interface AlgoExecutionEnvironmentProvider {
    AlgoExecutionEnvironment getAlgoExecutionEnvironment();
}
