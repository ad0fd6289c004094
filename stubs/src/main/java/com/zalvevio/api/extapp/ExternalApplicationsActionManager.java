// Stand-in for the absent workbench host.
package com.zalvevio.api.extapp;

import com.zalvevio.api.clientserver.transformation.ExternalApplicationContextProvider;
import com.zalvevio.client.thin.model.admin.configuration.subsystem.templatecommand.InstalledTemplateCommand;
import java.util.List;

public interface ExternalApplicationsActionManager {
    // Returns the applications that could not be installed.
    List<InstalledTemplateCommand> installExternalApplicationActions(List<InstalledTemplateCommand> externalApplicationConfigurations,
            String rootActionGroupId, ExternalApplicationContextProvider.ExtAppExecutionContext executionContext);

    void unInstallExternalAppActions(String rootActionGroupId);
}
