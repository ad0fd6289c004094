// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.interpretation;

import com.zalvevio.api.clc.workflows.bean.WorkflowRole;

// No server here: nothing is installed on one, so nothing qualifies.
public abstract class QualificationInterpreter {
    public static boolean refersToInstalledCommand(Object executionQualification) {
        return false;
    }

    public static boolean parametersAreValidForRole(Object workflowParameterCommons, WorkflowRole role) {
        return false;
    }
}
