// Stand-in for the absent workbench host.
package com.zalvevio.api.server.facade.impl;

import com.zalvevio.api.server.facade.impl.login.LoginManagerImpl;
import com.zalvevio.api.server.facade.model.CLCServerFacade;
import com.zalvevio.api.server.facade.model.login.LoginManager;
import com.zalvevio.client.thin.model.admin.configuration.ServerConfigurationModule;
import com.zalvevio.client.thin.model.admin.configuration.subsystem.templatecommand.InstalledTemplateCommand;
import com.zalvevio.client.thin.model.command.ServerCommandOutput;
import com.zalvevio.client.thin.model.command.ServerCommandReference;
import com.zalvevio.client.thin.model.exceptions.ServiceException;
import com.zalvevio.client.thin.model.processes.ClcProcessReflection;
import com.zalvevio.client.thin.model.qualification.QualificationReport;

// No server here: never logged in, every call fails as with no connection.
public class ServerFacadeImpl implements CLCServerFacade {
    private static final ServerFacadeImpl FACADE = new ServerFacadeImpl();

    public static CLCServerFacade getFacade() {
        return FACADE;
    }

    private static ServiceException notConnected() {
        return new ServiceException("Not logged in to a server");
    }

    public LoginManager getLoginManager() {
        return LoginManagerImpl.getManager();
    }

    public InstalledTemplateCommand externalApplicationList(String id) throws ServiceException {
        throw notConnected();
    }

    public <T> T getServerConfiguration(ServerConfigurationModule module) throws ServiceException {
        throw notConnected();
    }

    public ServerCommandReference getServerCommandRefLoaded(String commandId) throws ServiceException {
        throw notConnected();
    }

    public String execute(ServerCommandReference command) throws ServiceException {
        throw notConnected();
    }

    public ClcProcessReflection getSessionProcess(String processId) throws ServiceException {
        throw notConnected();
    }

    public ServerCommandOutput getProcessOutput(String processId) throws ServiceException {
        throw notConnected();
    }

    public void doStopProcess(String processId) throws ServiceException {
        throw notConnected();
    }

    public void doRemoveTerminatedProcess(String processId) throws ServiceException {
        throw notConnected();
    }

    public void workflowManagerUnInstall(String id) throws ServiceException {
        throw notConnected();
    }

    public QualificationReport qualify(ServerCommandReference command) throws ServiceException {
        throw notConnected();
    }
}
