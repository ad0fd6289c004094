// Stand-in for the absent workbench host.
package com.zalvevio.plugins.workflow;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lock information of workflow parameters (the role that may set each key). A key without an entry is locked
 * (CREATOR) unless the key is unlocked in workflows by default (ENDUSER).
 */
public class LegacyLockedParameterHandler {
    public WorkflowRole getDefaultRole(Key<?> key) {
        return key.getWorkflowSettings() != null && key.getWorkflowSettings().isUnlockedInWorkflowsByDefault()
            ? WorkflowRole.ENDUSER : WorkflowRole.CREATOR;
    }

    /** A copy of the roles with the default role added for each key that has none. */
    public Map<String, WorkflowRole> ensureLockInformation(Map<String, WorkflowRole> parametersByRole,
                                                           Collection<? extends Key<?>> keys) {
        Map<String, WorkflowRole> result = parametersByRole == null ? new LinkedHashMap<>()
            : new LinkedHashMap<>(parametersByRole);
        if (keys != null) {
            for (Key<?> key : keys) {
                result.putIfAbsent(key.getUniqueKey(), getDefaultRole(key));
            }
        }
        return result;
    }
}
