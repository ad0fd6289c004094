// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.command;

import java.util.HashMap;
import java.util.Map;

public class ServerCommandParameters {
    private Map parameters = new HashMap<String, Object>();

    public Map getParameters() {
        return parameters;
    }

    public void setParameters(Map parameters) {
        this.parameters = parameters;
    }
}
