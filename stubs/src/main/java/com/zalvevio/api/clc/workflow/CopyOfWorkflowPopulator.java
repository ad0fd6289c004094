// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.referencedata.ReferenceDataSet;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.Window;
import java.util.List;

/** Sets up an editable copy of a workflow, then opens it in the editor. */
public interface CopyOfWorkflowPopulator {
    CopyOfWorkflowPopulator workflow(Workflow workflow);

    CopyOfWorkflowPopulator name(String name);

    CopyOfWorkflowPopulator applyReferenceData(ReferenceDataSet referenceDataSet);

    /** Sets the inputs and parameters having the workflow role to the given data. */
    CopyOfWorkflowPopulator setWhenWorkflowRole(String workflowRole, List<? extends ClcUrlBean> clcUrlBeans);

    CopyOfWorkflowPopulator addElementPopulator(ElementPopulator elementPopulator);

    CopyOfWorkflowPopulator historyEntry(HistoryEntry historyEntry);

    CopyOfWorkflowPopulator manager(WorkbenchManager manager);

    CopyOfWorkflowPopulator owner(Window owner);

    void open();

    /** Changes the parameters of the copy's elements. */
    interface ElementPopulator {
        /** True when the parameters were changed. */
        boolean modifyParameters(WorkflowElement element, AlgoParameters parameters);
    }
}
