package com.zalvevio.progene.base.workflow.util;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.clc.base.workflow.execution.WorkflowInputElementRanks;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.clc.workflows.bean.WorkflowConnectionBean;
import com.zalvevio.api.clc.workflows.bean.WorkflowElementBean;
import com.zalvevio.api.clc.workflows.bean.WorkflowHandlerBean;
import com.zalvevio.api.base.workflow.WorkflowHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds bean-level workflow inputs and connections, for rewrites of a workflow that work on its
 * beans (e.g. one workflow input per group of input objects).
 */
public final class WorkflowBeanInternalCreationUtils {

    /** Class key of the output handler of a workflow input. */
    public static final String INPUT_OUTPUT_HANDLER_CLASS_KEY = "workflow_input_output";

    private WorkflowBeanInternalCreationUtils() {
    }

    /**
     * A new workflow input bean with the given name and rank. Its unique id is the input class key
     * with the smallest number (from 1) that none of the existing inputs uses.
     */
    public static WorkflowElementBean createWorkflowInputBean(String name, int rank, Collection<? extends WorkflowElementBean> existingInputs) {
        Set<String> usedIds = new HashSet<>();
        for (WorkflowElementBean each : existingInputs) {
            usedIds.add(each.getId());
        }
        String classKey = WorkflowBaseTool.INPUT_CLASS_KEY;
        int number = 1;
        while (usedIds.contains(classKey + "-" + number)) {
            number++;
        }

        WorkflowElementBean bean = new WorkflowElementBean();
        bean.setId(classKey + "-" + number);
        bean.setClassKey(classKey);
        bean.setCommandId(classKey);
        bean.setName(name);

        AlgoParameters parameters = WorkflowBaseTool.toAlgoParameters(new WorkflowElementBeanParameterInternal());
        WorkflowInputElementRanks.setRank(parameters, rank);
        bean.setParameters(WorkflowElementBeanParameterInternal.createFrom(parameters));

        WorkflowHandlerBean output = new WorkflowHandlerBean();
        output.setClassKey(INPUT_OUTPUT_HANDLER_CLASS_KEY);
        output.setName(name);
        output.setConnectedType(WorkflowHandler.ConnectedType.OUTPUT.name());
        output.setLowerBound(0);
        output.setUpperBound(null);
        List<WorkflowHandlerBean> outputs = new ArrayList<>();
        outputs.add(output);
        bean.setOutputHandlers(outputs);
        return bean;
    }

    /** A connection from the (first) output handler of the input to the target's handler. */
    public static WorkflowConnectionBean createConnectionFromInput(WorkflowElementBean input, WorkflowElementBean target, WorkflowHandlerBean targetHandler) {
        WorkflowConnectionBean connection = new WorkflowConnectionBean();
        connection.setSource(input);
        connection.setTarget(target);
        connection.setInputChannelReference(targetHandler);
        List<WorkflowHandlerBean> outputs = input.getOutputHandlers();
        connection.setOutputChannelReference(outputs.isEmpty() ? null : outputs.get(0));
        return connection;
    }
}
