// Stand-in for the absent workbench host.
package com.zalvevio.api.base.workflow;

import java.util.Locale;

// Plug-in ids of installed workflows are the simple id with a fixed prefix.
public final class WorkflowIdClassification {
    public static final String WORKFLOW_PLUGIN_ID_PREFIX = "workflow.";

    private WorkflowIdClassification() {
    }

    public static String createWorkflowPluginIdFromSimpleId(String simpleId) {
        return isWorkflowPluginId(simpleId) ? simpleId : WORKFLOW_PLUGIN_ID_PREFIX + simpleId;
    }

    public static String getSimpleIdFromPluginId(String pluginId) {
        return isWorkflowPluginId(pluginId) ? pluginId.substring(WORKFLOW_PLUGIN_ID_PREFIX.length()) : pluginId;
    }

    public static boolean isWorkflowPluginId(String id) {
        return id != null && id.startsWith(WORKFLOW_PLUGIN_ID_PREFIX);
    }

    public static String createWorkflowSimplePluginId(String organization, String name) {
        return (clean(organization) + "." + clean(name)).toLowerCase(Locale.ROOT);
    }

    public static boolean isSame(Workflow a, Workflow b) {
        if (a == null || b == null || a.getUniqueId() == null || b.getUniqueId() == null) {
            return false;
        }
        return getSimpleIdFromPluginId(a.getUniqueId()).equals(getSimpleIdFromPluginId(b.getUniqueId()));
    }

    private static String clean(String s) {
        return s == null ? "" : s.trim().replaceAll("[^A-Za-z0-9_]+", "_");
    }
}
