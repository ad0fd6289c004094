// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.util;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.workflow.InstallableWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.clc.workflows.bean.WorkflowReferenceData;
import com.zalvevio.api.clc.workflows.bean.WorkflowReferenceObject;

import java.util.ArrayList;
import java.util.List;

/** Points the parameters an installed workflow lists in its reference data at the referred data. */
public class ReferencedParameterBending<T, U> {
    private final ParameterHandler<T, U> handler;

    public ReferencedParameterBending(ParameterHandler<T, U> handler) {
        this.handler = handler;
    }

    /**
     * For each reference data entry of the given mode, sets the parameter to the reference objects the updater
     * accepts. True when some parameter was changed.
     */
    public boolean updateReferencedDataForWorkflow(InstallableWorkflow workflow, WorkflowReferenceUpdater<T> updater,
                                                   WorkflowReferenceDataMode mode) {
        boolean changed = false;
        for (WorkflowReferenceData data : workflow.getReferenceData()) {
            if (!mode.isSameReferenceType(data)) {
                continue;
            }
            WorkflowElement element = findElement(workflow, data.getElementId());
            if (element == null) {
                continue;
            }
            AlgoParameters parameters = WorkflowBaseTool.toAlgoParameters(element);
            updater.currentParameter = handler.getParameter(parameters, data.getKeyId());
            List<U> values = new ArrayList<>();
            for (WorkflowReferenceObject each : data.getReferenceObjects()) {
                if (updater.updateReference(each)) {
                    values.add(handler.createValue(each));
                }
            }
            updater.currentParameter = null;
            if (!values.isEmpty()) {
                changed |= setValues(element, parameters, data.getKeyId(), values);
            }
        }
        return changed;
    }

    /** Sets the values of one parameter of the element. */
    public boolean setValues(WorkflowElement element, AlgoParameters parameters, String keyId, List<U> values) {
        handler.setValues(parameters, keyId, values);
        element.setParameters(WorkflowElementBeanParameterInternal.createFrom(parameters));
        return true;
    }

    static WorkflowElement findElement(Workflow workflow, String uniqueId) {
        List<WorkflowElement> all = new ArrayList<>(workflow.getWorkflowInputs());
        all.addAll(workflow.getWorkflowElements());
        all.addAll(workflow.getWorkflowOutputs());
        for (WorkflowElement each : all) {
            if (each.getUniqueId().equals(uniqueId)) {
                return each;
            }
        }
        return null;
    }

    /** Reads and writes the parameter values that refer to data. */
    public interface ParameterHandler<T, U> {
        T getParameter(AlgoParameters parameters, String key);

        void setValues(AlgoParameters parameters, String key, List<U> values);

        U createValue(WorkflowReferenceObject referenceObject);
    }

    /** Decides, for the parameter being updated, whether a reference object is to be used. */
    public abstract static class WorkflowReferenceUpdater<T> {
        /** The parameter being updated (null when the element has none under the key). */
        protected T currentParameter;

        public abstract boolean updateReference(WorkflowReferenceObject workflowReferenceObject);
    }
}
