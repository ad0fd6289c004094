// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow;

import com.zalvevio.client.thin.model.command.ServerCommandReference;
import com.zalvevio.client.thin.model.exceptions.ServiceException;

import java.util.List;

/** Workflows on a workbench server. */
public abstract class WorkflowServerTool {
    /** The workflows installed on the server; there is no server here. */
    public static List<ServerCommandReference> getInstalledWorkflows() throws ServiceException {
        throw new ServiceException("Not connected to a server");
    }
}
