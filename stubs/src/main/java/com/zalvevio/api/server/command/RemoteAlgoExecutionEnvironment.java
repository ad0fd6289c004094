// Stand-in for the absent workbench host.
package com.zalvevio.api.server.command;

import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.client.thin.model.executionenvironment.ServerExecutionEnvironment;

// Runs an algo on a server environment.
public abstract class RemoteAlgoExecutionEnvironment extends AlgoExecutionEnvironment {
    private final ServerExecutionEnvironment executionEnvironment;

    protected RemoteAlgoExecutionEnvironment(ServerExecutionEnvironment executionEnvironment) {
        this.executionEnvironment = executionEnvironment;
    }

    public ServerExecutionEnvironment getExecutionEnvironment() {
        return executionEnvironment;
    }
}
