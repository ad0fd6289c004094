// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.command;

import java.util.ArrayList;
import java.util.List;

public class ServerCommandOutput {
    private final List<Throwable> exceptions = new ArrayList<>();

    public List<Throwable> getExceptions() {
        return exceptions;
    }
}
