/*
 * Adapts the workflow input element to the workflow plugin's element interface. It reports every
 * element as enabled and configurable, returns null from retrieve, and shows a fixed tooltip and
 * arrow icon. configure wraps the given algorithm parameters into an internal bean parameter and
 * ignores the name argument. The workbench manager is its only state and serves as the application
 * context.
 */
package com.zalvevio.progene.workflow.manager.configure;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.workflow.WorkflowElementAdapter;

import javax.swing.Icon;

public class InputWorkflowElementAdapter implements WorkflowElementAdapter<Algo, AlgoParameters> {

    public static final ClcIcon INPUT_ACTION_ICON = new DefaultClcIcon("buttons/blue_arrow_right");

    private final WorkbenchManager workbenchManager;

    public InputWorkflowElementAdapter(WorkbenchManager workbenchManager) {
        this.workbenchManager = workbenchManager;
    }

    public ApplicationContext getApplicationContext() {
        return workbenchManager;
    }

    @Override
    public boolean isWorkflowEnabled(Algo algo) {
        return true;
    }

    @Override
    public boolean canBeConfigured(WorkflowElement workflowElement, AlgoParameters algoParameters) {
        return true;
    }

    @Override
    public Algo retrieve(WorkflowElement workflowElement) {
        // Callers receive null here, so they get no Algo for input elements.
        return null;
    }

    public String getToolTip() {
        return "Workflow Input";
    }

    public Icon getIcon() {
        return INPUT_ACTION_ICON;
    }

    @Override
    public WorkflowElementBeanParameterInternal configure(AlgoParameters algoParameters, String name) {
        return WorkflowElementBeanParameterInternal.createFrom(algoParameters);
    }
}
