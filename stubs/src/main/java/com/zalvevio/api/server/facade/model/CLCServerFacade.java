// Stand-in for the absent workbench host.
package com.zalvevio.api.server.facade.model;

import com.zalvevio.api.server.facade.model.login.LoginManager;
import com.zalvevio.client.thin.model.admin.configuration.ServerConfigurationModule;
import com.zalvevio.client.thin.model.admin.configuration.subsystem.templatecommand.InstalledTemplateCommand;
import com.zalvevio.client.thin.model.command.ServerCommandOutput;
import com.zalvevio.client.thin.model.command.ServerCommandReference;
import com.zalvevio.client.thin.model.exceptions.ServiceException;
import com.zalvevio.client.thin.model.processes.ClcProcessReflection;
import com.zalvevio.client.thin.model.qualification.QualificationReport;

// The client side of a server connection.
public interface CLCServerFacade {
    LoginManager getLoginManager();

    InstalledTemplateCommand externalApplicationList(String id) throws ServiceException;

    <T> T getServerConfiguration(ServerConfigurationModule module) throws ServiceException;

    ServerCommandReference getServerCommandRefLoaded(String commandId) throws ServiceException;

    String execute(ServerCommandReference command) throws ServiceException;

    ClcProcessReflection getSessionProcess(String processId) throws ServiceException;

    ServerCommandOutput getProcessOutput(String processId) throws ServiceException;

    void doStopProcess(String processId) throws ServiceException;

    void doRemoveTerminatedProcess(String processId) throws ServiceException;

    void workflowManagerUnInstall(String id) throws ServiceException;

    QualificationReport qualify(ServerCommandReference command) throws ServiceException;
}
