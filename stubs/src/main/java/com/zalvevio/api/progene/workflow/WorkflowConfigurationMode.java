// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow;

/** Why workflow parameters are being configured: editing a workflow, editing without roles, or running it. */
public enum WorkflowConfigurationMode {
    EDIT, EDIT_NO_WORKFLOW_ROLE, EXECUTE
}
