// Stand-in for the absent workbench host.
package com.zalvevio.api.clientserver.transformation;

import com.zalvevio.client.thin.model.command.ServerCommandReference;
import com.zalvevio.client.thin.model.command.clexe.CommandLineExecuterParameters;
import java.util.Optional;

public abstract class ExternalAppDefinitions {
    // The container command an external application must run in, if any.
    public static Optional<String> requiresContainerization(ExternalApplicationProvider provider) {
        ServerCommandReference ref = provider == null || provider.getExternalApplication() == null ? null
                : provider.getExternalApplication().getNewTemplateCommand();
        if (ref != null && ref.getCommandParameters() instanceof CommandLineExecuterParameters p) {
            return Optional.ofNullable(p.getExecuteAsContainerizedCommand());
        }
        return Optional.empty();
    }
}
