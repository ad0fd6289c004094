// Stand-in for the absent workbench host.
package com.zalvevio.api.server.command.client;

public abstract class PublicCommandKeys {
    public static final String PLUGIN_MANAGEMENT_COMMAND_KEY = "plugin_management";
    public static final String COMMAND_LINE_EXECUTER_KEY = "command_line_executer";
}
