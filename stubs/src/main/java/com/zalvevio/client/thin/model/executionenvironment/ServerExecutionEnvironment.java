// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.executionenvironment;

public class ServerExecutionEnvironment {
    private final String name;

    public ServerExecutionEnvironment(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
