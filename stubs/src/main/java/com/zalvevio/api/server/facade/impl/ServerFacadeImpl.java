// Stand-in for the absent workbench host.
package com.zalvevio.api.server.facade.impl;

import com.zalvevio.api.server.facade.impl.login.LoginManagerImpl;
import com.zalvevio.api.server.facade.model.CLCServerFacade;
import com.zalvevio.api.server.facade.model.login.LoginManager;
import com.zalvevio.client.thin.model.admin.configuration.ServerConfigurationModule;
import com.zalvevio.api.server.command.client.PublicCommandKeys;
import com.zalvevio.client.thin.model.admin.configuration.subsystem.templatecommand.InstalledTemplateCommand;
import com.zalvevio.client.thin.model.admin.configuration.subsystem.templatecommand.TemplateCommandManagerConfiguration;
import com.zalvevio.client.thin.model.command.ServerCommandOutput;
import com.zalvevio.client.thin.model.command.ServerCommandReference;
import com.zalvevio.client.thin.model.command.clexe.master.CommandLineExecuterMasterParameters;
import com.zalvevio.client.thin.model.exceptions.CommandNotFoundException;
import com.zalvevio.client.thin.model.exceptions.ServiceException;
import com.zalvevio.client.thin.model.processes.ClcProcessReflection;
import com.zalvevio.client.thin.model.qualification.QualificationReport;
import java.util.ArrayList;
import java.util.List;

// No server here: never logged in, every call fails as with no connection, except the server's list of
// external-application commands, kept in process: it holds what is put in it and records each command sent.
public class ServerFacadeImpl implements CLCServerFacade {
    private static final ServerFacadeImpl FACADE = new ServerFacadeImpl();
    private final List<InstalledTemplateCommand> externalApplications = new ArrayList<>();
    private final List<ServerCommandReference> sentCommands = new ArrayList<>();

    public static CLCServerFacade getFacade() {
        return FACADE;
    }

    private static ServiceException notConnected() {
        return new ServiceException("Not logged in to a server");
    }

    public LoginManager getLoginManager() {
        return LoginManagerImpl.getManager();
    }

    public List<InstalledTemplateCommand> getExternalApplications() {
        return externalApplications;
    }

    public List<ServerCommandReference> getSentCommands() {
        return sentCommands;
    }

    public InstalledTemplateCommand externalApplicationList(String id) throws ServiceException {
        for (InstalledTemplateCommand app : externalApplications) {
            if (app.getNewTemplateCommand().getId().equals(id)) {
                return app;
            }
        }
        throw new CommandNotFoundException(id);
    }

    @SuppressWarnings("unchecked")
    public <T> T getServerConfiguration(ServerConfigurationModule module) throws ServiceException {
        TemplateCommandManagerConfiguration configuration = new TemplateCommandManagerConfiguration();
        configuration.getInstalledTemplateCommands().addAll(externalApplications);
        return (T) configuration;
    }

    // An external application by its id (or by its algo's key, "external_app_" + id), or a fresh copy of the command that runs one.
    public ServerCommandReference getServerCommandRefLoaded(String commandId) throws ServiceException {
        if (PublicCommandKeys.COMMAND_LINE_EXECUTER_KEY.equals(commandId)) {
            return new ServerCommandReference(commandId, "Command line executer", new CommandLineExecuterMasterParameters());
        }
        for (InstalledTemplateCommand app : externalApplications) {
            String id = app.getNewTemplateCommand().getId();
            if (id.equals(commandId) || ("external_app_" + id).equals(commandId)) {
                return app.getNewTemplateCommand();
            }
        }
        throw notConnected();
    }

    // Records the command; returns its process id.
    public String execute(ServerCommandReference command) throws ServiceException {
        sentCommands.add(command);
        return "process-" + sentCommands.size();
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
