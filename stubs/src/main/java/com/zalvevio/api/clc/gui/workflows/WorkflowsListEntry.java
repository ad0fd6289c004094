// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.workflows;

public abstract class WorkflowsListEntry {
}
