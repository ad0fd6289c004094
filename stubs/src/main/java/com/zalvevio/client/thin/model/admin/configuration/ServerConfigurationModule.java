// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.admin.configuration;

public enum ServerConfigurationModule {
    SUBSYSTEM_TEMPLATE_COMMAND
}
