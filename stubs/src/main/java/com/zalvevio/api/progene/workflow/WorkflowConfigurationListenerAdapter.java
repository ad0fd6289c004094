// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow;

public abstract class WorkflowConfigurationListenerAdapter {
}
