// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.command.clexe;

import com.zalvevio.client.thin.model.command.ServerCommandParameters;
import com.zalvevio.client.thin.model.command.clexe.types.UserClArg;
import java.util.ArrayList;
import java.util.List;

// The command model of one external application: its user arguments and output importers.
public class CommandLineExecuterParameters extends ServerCommandParameters {
    // The importer that reads one output stream back into the data store.
    public static class OutputImporter {
        private String importPluginClassKey;

        public String getImportPluginClassKey() {
            return importPluginClassKey;
        }

        public void setImportPluginClassKey(String importPluginClassKey) {
            this.importPluginClassKey = importPluginClassKey;
        }
    }

    private final List<UserClArg> userArguments = new ArrayList<>();
    private final List<UserClArg> userArgumentsForPostProcessingOnly = new ArrayList<>();
    private final OutputImporter standardOutImporter = new OutputImporter();
    private final OutputImporter standardErrorImporter = new OutputImporter();
    private int userParameterWindowSize;
    private String userParameterActionGroupName;
    private String executeAsContainerizedCommand;
    private String userSetSharedWorkDir;

    public List<UserClArg> getUserArguments() {
        return userArguments;
    }

    public List<UserClArg> getUserArgumentsForPostProcessingOnly() {
        return userArgumentsForPostProcessingOnly;
    }

    public OutputImporter getStandardOutImporter() {
        return standardOutImporter;
    }

    public OutputImporter getStandardErrorImporter() {
        return standardErrorImporter;
    }

    public int getUserParameterWindowSize() {
        return userParameterWindowSize;
    }

    public void setUserParameterWindowSize(int userParameterWindowSize) {
        this.userParameterWindowSize = userParameterWindowSize;
    }

    public String getUserParameterActionGroupName() {
        return userParameterActionGroupName;
    }

    public void setUserParameterActionGroupName(String userParameterActionGroupName) {
        this.userParameterActionGroupName = userParameterActionGroupName;
    }

    public String getExecuteAsContainerizedCommand() {
        return executeAsContainerizedCommand;
    }

    public void setExecuteAsContainerizedCommand(String executeAsContainerizedCommand) {
        this.executeAsContainerizedCommand = executeAsContainerizedCommand;
    }

    public String getUserSetSharedWorkDir() {
        return userSetSharedWorkDir;
    }

    public void setUserSetSharedWorkDir(String userSetSharedWorkDir) {
        this.userSetSharedWorkDir = userSetSharedWorkDir;
    }
}
