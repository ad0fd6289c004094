// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.command;

public class ServerCommandReference {
    private String id;
    private String name;
    private int version;
    private ServerCommandParameters commandParameters;

    public ServerCommandReference() {
    }

    public ServerCommandReference(String id, String name, ServerCommandParameters commandParameters) {
        this.id = id;
        this.name = name;
        this.commandParameters = commandParameters;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public ServerCommandParameters getCommandParameters() {
        return commandParameters;
    }

    public void setCommandParameters(ServerCommandParameters commandParameters) {
        this.commandParameters = commandParameters;
    }
}
