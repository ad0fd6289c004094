// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.rewrite;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflow.util.WorkflowSerializer;
import com.zalvevio.api.clc.workflows.BaseWorkflow;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.clc.workflows.bean.WorkflowBean;
import com.zalvevio.api.clc.workflows.bean.WorkflowElementBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The workflow about to run, as the rewrite contributors change it: which algo each element runs and
 * with which parameters. Elements keep their unique ids, so connections and parameters stay theirs.
 */
public final class WorkflowRewrite {
    private final ParameterisedWorkflow original;
    private final Map<String, WorkflowElement> originalById = new HashMap<>();
    private final Map<String, AlgoParameters> parameters = new HashMap<>();
    private WorkflowBean bean;
    private Workflow workflow;

    public WorkflowRewrite(ParameterisedWorkflow original) {
        this.original = original;
        this.workflow = original.getWorkflow();
        for (WorkflowElement each : WorkflowBaseTool.getInputsAndElements(workflow)) {
            originalById.put(each.getUniqueId(), each);
        }
        for (WorkflowElement each : workflow.getWorkflowOutputs()) {
            originalById.put(each.getUniqueId(), each);
        }
    }

    /** The workflow with the changes made so far. */
    public Workflow getWorkflow() {
        return workflow;
    }

    /** A copy of the parameters the element runs with. */
    public AlgoParameters getParameters(WorkflowElement element) {
        AlgoParameters set = parameters.get(element.getUniqueId());
        if (set != null) {
            return set.copy();
        }
        WorkflowElement before = originalById.getOrDefault(element.getUniqueId(), element);
        Object p = original.getParameters(before);
        if (p instanceof AlgoParameters) {
            return ((AlgoParameters) p).copy();
        }
        if (p instanceof WorkflowElementBeanParameterInternal) {
            return WorkflowBaseTool.toAlgoParameters((WorkflowElementBeanParameterInternal) p);
        }
        return WorkflowBaseTool.toAlgoParameters(before);
    }

    public void setParameters(WorkflowElement element, AlgoParameters elementParameters) {
        parameters.put(element.getUniqueId(), elementParameters.copy());
    }

    /** The element runs the algo of the class key; a workflow input so changed is fed by nothing. */
    public void setCommand(WorkflowElement element, String algoClassKey) {
        if (bean == null) {
            bean = new WorkflowSerializer().serialize(workflow);
        }
        List<WorkflowElementBean> inputs = new ArrayList<>(bean.getWorkflowInputs());
        List<WorkflowElementBean> elements = new ArrayList<>(bean.getWorkflowElements());
        for (WorkflowElementBean each : bean.getWorkflowInputs()) {
            if (each.getId().equals(element.getUniqueId())) {
                inputs.remove(each);
                elements.add(0, each);
            }
        }
        for (WorkflowElementBean each : elements) {
            if (each.getId().equals(element.getUniqueId())) {
                each.setClassKey(algoClassKey);
                each.setCommandId(algoClassKey);
            }
        }
        bean.setWorkflowInputs(inputs);
        bean.setWorkflowElements(elements);
        workflow = new BaseWorkflow(bean);
    }
}
