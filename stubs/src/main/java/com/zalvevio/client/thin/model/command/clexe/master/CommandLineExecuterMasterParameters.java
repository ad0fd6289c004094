// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.command.clexe.master;

import com.zalvevio.client.thin.model.clcurl.ClcUrlParameter;
import com.zalvevio.client.thin.model.command.ServerCommandParameters;
import com.zalvevio.client.thin.model.command.clexe.CommandLineExecuterParameters;
import com.zalvevio.client.thin.model.executionenvironment.ServerExecutionEnvironment;

// The generic command that runs one external application.
public class CommandLineExecuterMasterParameters extends ServerCommandParameters {
    private ServerExecutionEnvironment executionEnvironment;
    private ClcUrlParameter commandLineOutputInsertionPoint;
    private CommandLineExecuterParameters commandLineExecuterParameters;
    private String commandLineExecuterCommandId;
    private String commandLineExecuterCommandName;

    public void setExecutionEnvironment(ServerExecutionEnvironment executionEnvironment) {
        this.executionEnvironment = executionEnvironment;
    }

    public ServerExecutionEnvironment getExecutionEnvironment() {
        return executionEnvironment;
    }

    public void setCommandLineOutputInsertionPoint(ClcUrlParameter commandLineOutputInsertionPoint) {
        this.commandLineOutputInsertionPoint = commandLineOutputInsertionPoint;
    }

    public ClcUrlParameter getCommandLineOutputInsertionPoint() {
        return commandLineOutputInsertionPoint;
    }

    public void setCommandLineExecuterParameters(CommandLineExecuterParameters commandLineExecuterParameters) {
        this.commandLineExecuterParameters = commandLineExecuterParameters;
    }

    public CommandLineExecuterParameters getCommandLineExecuterParameters() {
        return commandLineExecuterParameters;
    }

    public void setCommandLineExecuterCommandId(String commandLineExecuterCommandId) {
        this.commandLineExecuterCommandId = commandLineExecuterCommandId;
    }

    public String getCommandLineExecuterCommandId() {
        return commandLineExecuterCommandId;
    }

    public void setCommandLineExecuterCommandName(String commandLineExecuterCommandName) {
        this.commandLineExecuterCommandName = commandLineExecuterCommandName;
    }

    public String getCommandLineExecuterCommandName() {
        return commandLineExecuterCommandName;
    }
}
