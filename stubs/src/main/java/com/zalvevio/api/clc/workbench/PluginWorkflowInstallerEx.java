// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workbench;

public interface PluginWorkflowInstallerEx {
}
