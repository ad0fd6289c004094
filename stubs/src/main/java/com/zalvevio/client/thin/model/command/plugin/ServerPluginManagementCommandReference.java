// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.command.plugin;

import com.zalvevio.client.thin.model.command.ServerCommandReference;

public class ServerPluginManagementCommandReference extends ServerCommandReference {
    public ServerPluginManagementCommandReference(String id, String name) {
        super(id, name, new ServerPluginManagementParameters());
    }

    @Override
    public ServerPluginManagementParameters getCommandParameters() {
        return (ServerPluginManagementParameters) super.getCommandParameters();
    }
}
