// Stand-in for the absent workbench host.
package com.zalvevio.api.free.workbench;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.free.actions.framework.ActionGroup;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/** What an installed workflow's descriptor (its properties file) says: toolbox group, help, icon and the rest. */
public final class WorkflowInformation implements Iterable<Map.Entry<String, Object>> {
    private final Map<String, Object> properties = new TreeMap<>();
    private final Workflow workflow;

    public WorkflowInformation(Properties properties, Workflow workflow) {
        this.workflow = workflow;
        if (properties != null) {
            for (String key : properties.stringPropertyNames()) {
                this.properties.put(key, properties.getProperty(key));
            }
        }
    }

    public Workflow getWorkflow() {
        return workflow;
    }

    private String get(String key) {
        Object v = properties.get(key);
        return v == null ? null : v.toString();
    }

    /** The toolbox group the workflow is shown in, or null when it names none or none is registered. */
    public ActionGroup getWorkflowActionGroup() {
        String key = get("workflow_toolbox_group");
        WorkbenchManager manager = WorkbenchManager.getSharedInstance();
        return key == null || manager == null ? null : manager.getActionManager().findActionGroup(key);
    }

    /** The descriptor names no place in the menu: workflows come first in their group. */
    public int getWorkflowPreferredMenuLocation() {
        return 0;
    }

    public String getHelpSetName() {
        return get("workflow_help_set_name");
    }

    public String getWorkflowHelpId() {
        return get("workflow_help_id");
    }

    public String getIconPath() {
        return get("workflow_icon");
    }

    @Override
    public Iterator<Map.Entry<String, Object>> iterator() {
        return properties.entrySet().iterator();
    }
}
