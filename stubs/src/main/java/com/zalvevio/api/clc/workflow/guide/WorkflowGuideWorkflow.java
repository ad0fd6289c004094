// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.clc.workflow.guide.help.WorkflowGuideWorkflowHelp;
import com.zalvevio.api.clc.workflow.guide.inputelement.InputElementFilter;
import com.zalvevio.api.clc.workflow.guide.parametertweak.ParameterUserTweaks;
import com.zalvevio.api.clc.workflow.guide.parametertweak.ParameterUserTweaksContext;
import com.zalvevio.api.clc.workflow.guide.populate.WorkflowPopulator;
import com.zalvevio.api.clc.workflow.guide.refdata.WorkflowGuideReferenceDataSet;

import java.util.Collections;
import java.util.List;

/** A guide entry that runs an installed (template) workflow. */
public abstract class WorkflowGuideWorkflow extends WorkflowGuideExecutable {
    /** Unique id of the installed workflow. */
    public abstract String getWorkflowId();

    public WorkflowGuideWorkflowHelp getHelp() {
        return WorkflowGuideWorkflowHelp.GUIDE;
    }

    /** Null when the workflow needs no reference data set. */
    public WorkflowGuideReferenceDataSet getReferenceDataSet() {
        return null;
    }

    public WorkflowPopulator getPopulator() {
        return WorkflowPopulator.NONE;
    }

    public ParameterUserTweaks getParameterUserTweaks(AlgoParameters tweakParameters, ParameterUserTweaksContext context) {
        return ParameterUserTweaks.NONE;
    }

    public InputElementFilter getInputElementFilter() {
        return InputElementFilter.ALL;
    }

    public List<? extends String> getAdditionalReferenceDataWorkflowRoles() {
        return Collections.emptyList();
    }
}
