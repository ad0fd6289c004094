// Stand-in for the absent workbench host.
package com.zalvevio.api.free.workbench;

public abstract class WorkflowActionFacade {
}
