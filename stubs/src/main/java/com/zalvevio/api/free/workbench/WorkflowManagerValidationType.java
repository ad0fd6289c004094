// Stand-in for the absent workbench host.
package com.zalvevio.api.free.workbench;

/** The kinds of problem a workflow validation finds. */
public enum WorkflowManagerValidationType {
    API_VERSION_CLASH, ACTION_MISSING, ACTION_WRONG_VERSION, ENVIRONMENT, PARAMETERS, EXCEPTION
}
