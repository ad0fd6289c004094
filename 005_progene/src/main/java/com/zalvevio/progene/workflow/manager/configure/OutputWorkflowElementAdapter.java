/*
 * Adapts the workflow output element to the plugin's element interface in the same way as the
 * input adapter. Every element is enabled and configurable, retrieve returns null, and the tooltip
 * and icon are fixed. configure wraps the given parameters into an internal bean parameter without
 * using the name.
 */
package com.zalvevio.progene.workflow.manager.configure;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.util.IOUtil;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.workflow.WorkflowElementAdapter;

import javax.swing.Icon;

public class OutputWorkflowElementAdapter implements WorkflowElementAdapter<Algo, AlgoParameters> {

    /**
     * Loaded through IOUtil once, when the class is initialised, and shared by all instances.
     */
    public static final Icon OUTPUT_ACTION_ICON = IOUtil.getIcon("workflow_output_white.png");

    private final WorkbenchManager workbenchManager;

    public OutputWorkflowElementAdapter(WorkbenchManager workbenchManager) {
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
        return null;
    }

    public String getToolTip() {
        return "Workflow Output";
    }

    public Icon getIcon() {
        return OUTPUT_ACTION_ICON;
    }

    @Override
    public WorkflowElementBeanParameterInternal configure(AlgoParameters algoParameters, String name) {
        return WorkflowElementBeanParameterInternal.createFrom(algoParameters);
    }
}
