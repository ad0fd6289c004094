// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflows;

import com.zalvevio.api.base.workflow.InstallableWorkflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflows.bean.WorkflowReferenceData;

import com.zalvevio.api.free.gui.icon.DefaultClcIcon;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// An installed workflow: a workflow plus its reference data and icon.
public class BaseInstalledWorkflow implements InstallableWorkflow {
    private final BaseWorkflow workflow;
    private final List<WorkflowReferenceData> referenceData = new ArrayList<>();
    private Icon workflowIcon;
    private String iconName;

    public BaseInstalledWorkflow(BaseWorkflow workflow, Collection<?> referenceData) {
        this.workflow = workflow;
        for (Object o : referenceData) {
            if (o instanceof WorkflowReferenceData) {
                this.referenceData.add((WorkflowReferenceData) o);
            }
        }
    }

    public BaseWorkflow getWorkflow() { return workflow; }

    public Icon getWorkflowIcon() { return workflowIcon; }

    /** An image file's icon, or an icon of the host's icon set. */
    public void setWorkflowIcon(Icon icon) {
        this.workflowIcon = icon;
        this.iconName = icon instanceof DefaultClcIcon ? ((DefaultClcIcon) icon).getName()
            : icon instanceof ImageIcon ? ((ImageIcon) icon).getDescription() : null;
    }

    @Override
    public String getIcon() { return iconName; }

    public void migrateFrom11To12(Collection<? extends WorkflowElement> migrated) {
        workflow.migrateFrom11To12(migrated);
    }

    public void migrateFrom12To13(Collection<? extends WorkflowElement> migrated) {
        workflow.migrateFrom12To13(migrated);
    }

    @Override
    public Collection<WorkflowReferenceData> getReferenceData() { return referenceData; }

    @Override
    public String getUniqueId() { return workflow.getUniqueId(); }

    @Override
    public String getName() { return workflow.getName(); }

    @Override
    public void setName(String name) { workflow.setName(name); }

    @Override
    public String getDescription() { return workflow.getDescription(); }

    @Override
    public double getVersion() { return workflow.getVersion(); }

    @Override
    public double getWorkflowApiVersion() { return workflow.getWorkflowApiVersion(); }

    @Override
    public Collection<? extends WorkflowElement> getWorkflowElements() { return workflow.getWorkflowElements(); }

    @Override
    public Collection<? extends WorkflowElement> getWorkflowInputs() { return workflow.getWorkflowInputs(); }

    @Override
    public Collection<? extends WorkflowElement> getWorkflowOutputs() { return workflow.getWorkflowOutputs(); }

    @Override
    public Collection<? extends WorkflowConnection> getWorkflowConnections() { return workflow.getWorkflowConnections(); }

    @Override
    public String toString() {
        return getName();
    }
}
