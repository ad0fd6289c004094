// Stand-in for the absent workbench host.
package com.zalvevio.api.clientserver.session.facade;

import com.zalvevio.client.thin.model.command.ServerCommandOutput;
import java.util.ArrayList;
import java.util.List;

// Reads the exceptions a server process left in its output.
public class CommandOutputDestiller {
    private final ServerCommandOutput output;

    public CommandOutputDestiller(ServerCommandOutput output) {
        this.output = output;
    }

    public List<Throwable> getExceptions(ClassLoader loader) {
        return output == null ? new ArrayList<>() : new ArrayList<>(output.getExceptions());
    }
}
