// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.admin.configuration.subsystem.templatecommand;

import java.util.ArrayList;
import java.util.List;

public class TemplateCommandManagerConfiguration {
    private final List<InstalledTemplateCommand> installedTemplateCommands = new ArrayList<>();

    public List<InstalledTemplateCommand> getInstalledTemplateCommands() {
        return installedTemplateCommands;
    }
}
