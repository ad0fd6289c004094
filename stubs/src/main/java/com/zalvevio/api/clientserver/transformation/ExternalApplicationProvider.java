// Stand-in for the absent workbench host.
package com.zalvevio.api.clientserver.transformation;

import com.zalvevio.client.thin.model.admin.configuration.subsystem.templatecommand.InstalledTemplateCommand;

@FunctionalInterface
public interface ExternalApplicationProvider {
    InstalledTemplateCommand getExternalApplication();
}
