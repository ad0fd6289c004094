// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.executionenvironment;

public class ServerGridExecutionEnvironment extends ServerExecutionEnvironment {
    public ServerGridExecutionEnvironment(String name) {
        super(name);
    }
}
