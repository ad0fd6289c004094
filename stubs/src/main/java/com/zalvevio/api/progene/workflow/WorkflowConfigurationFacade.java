// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow;

import com.zalvevio.api.base.algorithm.parameter.AlgoInputSelection;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowParametersRetrieval;
import com.zalvevio.api.clc.workflow.HostImplementations;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.client.thin.model.command.algo.parameter.validation.AlgoParameterValidationBeans;

import java.awt.Dialog;
import java.util.Collection;

/** Configuration of workflow element parameters; implemented by the plug-in. */
public abstract class WorkflowConfigurationFacade {
    static final String IMPLEMENTATION = "com.zalvevio.progene.workflow.execution.WorkflowConfigurationFacadeImpl";
    private static WorkflowConfigurationFacade instance;

    public static synchronized WorkflowConfigurationFacade getInstance() {
        if (instance == null) {
            instance = HostImplementations.load(WorkflowConfigurationFacade.class, IMPLEMENTATION);
        }
        return instance;
    }

    public static synchronized void setInstance(WorkflowConfigurationFacade facade) {
        instance = facade;
    }

    public abstract String getParameterOnlyLocalMessage();

    public abstract String getParameterNotResolvableMessage(ClcUrlBean parameter);

    public abstract WorkflowParameterDialog createParameterDialog(WorkbenchManager manager, AlgoWizardStepModel model,
                                                                  Workflow workflow, WorkflowParametersRetrieval retrieval);

    public abstract WorkflowConfigurationBuilder getConfigurationBuilder(Collection<? extends WorkflowElement> elements,
                                                                         WorkbenchManager workbenchManager, WorkflowRole role);

    public abstract void configureWorkflow(Workflow workflow, WorkbenchManager manager, WorkflowConfigurationListener listener);

    public abstract void configureWorkflow(Workflow workflow, WorkbenchManager manager, Dialog owner);

    public abstract AlgoParameterValidationBeans checkConfiguration(WorkflowElement element, WorkbenchManager manager,
                                                                    Activity activity, AlgoParameters algoParameters,
                                                                    Collection<Key<?>> keysToCheck,
                                                                    AlgoInputSelection inputSelection);

    /** Makes a message about a parameter value. */
    public interface WorkflowMessageProvider<T> {
        String get(T value);
    }
}
