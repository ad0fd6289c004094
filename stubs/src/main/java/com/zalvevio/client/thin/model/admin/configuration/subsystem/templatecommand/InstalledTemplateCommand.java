// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.admin.configuration.subsystem.templatecommand;

import com.zalvevio.client.thin.model.command.ServerCommandReference;

// An external application installed on a server.
public class InstalledTemplateCommand {
    private final ServerCommandReference templateCommand;
    private final boolean enabled;

    public InstalledTemplateCommand(ServerCommandReference templateCommand, boolean enabled) {
        this.templateCommand = templateCommand;
        this.enabled = enabled;
    }

    public ServerCommandReference getNewTemplateCommand() {
        return templateCommand;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
