// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow;

import com.zalvevio.api.base.algorithm.parameter.AlgoInputSelection;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.math.misc.Source;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.gui.wizard.WizardState;
import com.zalvevio.api.clc.gui.wizard.WizardWidget;
import com.zalvevio.api.clc.gui.wizard.WizardWidgetConfiguration;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;

import java.util.List;
import java.util.Map;

/** The state behind the parameter widgets of one workflow element (locks, names, roles, connections). */
public interface WorkflowWizardState extends WizardState, WorkflowConfigurationOverule, WorkflowParameterNameChangeListener,
    WorkflowWidgetChangeListener {
    void startUpdate();

    void endUpdate();

    List<WorkflowConnection> getKeyConnection(Key<?> key);

    AlgoInputSelection getInputSelection(WorkflowElement element);

    void setCurrentKey(Key<?> key);

    Key<?> getCurrentKey();

    boolean areParametersEditable();

    @Override
    boolean isOverruled(Key<?> key);

    AlgoWizardStepModel getStepModel();

    Map<String, WorkflowRole> getParametersByRole();

    Map<String, String> getParameterNames();

    @Override
    void nameChanged(Key<?> key, String name);

    String getOriginalParameterName(Key<?> key);

    String getParameterName(Key<?> key);

    void updateLock(Key<?> key);

    AlgoParameters getParameters();

    @Override
    void widgetChanged(WizardWidget widget);

    boolean isEnabled();

    boolean isLockEnabled(Key<?> key);

    boolean isLocked(Key<?> key);

    boolean isDeterminedByReferenceDataSetSelection(Key<?> key);

    WorkflowWizardState enabledWhen(Source<Boolean> condition);

    WizardWidgetConfiguration getWizardWidgetConfiguration();
}
