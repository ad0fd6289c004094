package com.zalvevio.progene.workflow.guide.launch;

/**
 * Called after a workflow has been launched from the guide (or its batch execution started).
 */
public interface WorkflowLaunchedCallback {

    void onWorkflowStarted();
}
