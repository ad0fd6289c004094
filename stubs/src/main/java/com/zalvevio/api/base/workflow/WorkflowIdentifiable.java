// Stand-in for the absent workbench host.
package com.zalvevio.api.base.workflow;

public interface WorkflowIdentifiable {
    String getUniqueId();
}
