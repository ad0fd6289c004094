// Stand-in for the absent workbench host.
package com.zalvevio.api.extapp;

import com.zalvevio.client.thin.model.admin.configuration.subsystem.templatecommand.InstalledTemplateCommand;
import com.zalvevio.client.thin.model.command.ServerCommandReference;

public abstract class ExternalAppDescriptor {
    public static String createShortDescription(InstalledTemplateCommand app) {
        ServerCommandReference ref = app == null ? null : app.getNewTemplateCommand();
        return ref == null ? "" : "External application: " + ref.getName();
    }
}
