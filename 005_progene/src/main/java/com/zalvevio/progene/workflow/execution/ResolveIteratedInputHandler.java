/*
 * Replaces the parameters of iterated workflow inputs with the selections resolved in their input
 * select steps. resolveInput matches each workflow input to a step by its input element. For each
 * input marked for iteration, it records either resolved objects or resolved file URLs per
 * parameter key, under the element's unique ID. If nothing was recorded, the workflow is returned
 * as is. Otherwise a wrapper builds new parameters for the recorded elements and delegates all
 * other elements, and the workflow itself, to the original.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactory;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.InputWorkflowElementInterpreter;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectType;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ResolveIteratedInputHandler {
    /**
     * Searched linearly for each workflow input.
     */
    private final Collection<? extends WorkflowInputSelectStepModel> inputSteps;

    public ResolveIteratedInputHandler(final Collection<? extends WorkflowInputSelectStepModel> inputSteps) {
        this.inputSteps = inputSteps;
    }

    public ParameterisedWorkflow resolveInput(ParameterisedWorkflow pmWorkflow) {
        Map<String, List<ClcObject>> inputUniqueIdToObjects = new HashMap<>();
        Map<String, Map<String, List<ClcUrlBean>>> inputUniqueIdToFiles = new HashMap<>();
        Workflow workflow = pmWorkflow.getWorkflow();
        Collection<? extends WorkflowElement> workflowInputs = workflow.getWorkflowInputs();
        for (WorkflowElement input : workflowInputs) {
            WorkflowInputSelectStepModel inputStep = findInputStep(input);
            // Inputs with no matching step, or whose step does not iterate, keep their original
            // parameters.
            if (inputStep == null || !inputStep.isIterate()) {
                continue;
            }
            String uniqueId = input.getUniqueId();
            WorkflowInputObjectType inputObjectType = inputStep.getInputObjectType();
            // Only imported and object inputs are recorded. Any other input type falls through and
            // keeps its original parameters.
            switch (inputObjectType) {
                case IMPORTED:
                    Map<String, List<ClcUrlBean>> fileKeyToFiles = inputStep.getResolvedFileSelection();
                    inputUniqueIdToFiles.put(uniqueId, fileKeyToFiles);
                    break;
                case CLC_OBJECT:
                    List<ClcObject> objects = inputStep.getResolvedSelection();
                    inputUniqueIdToObjects.put(uniqueId, objects);
                    break;
            }
        }
        // Nothing to override, so the caller gets the same instance back.
        if (inputUniqueIdToObjects.size() <= 0 && inputUniqueIdToFiles.size() <= 0) {
            return pmWorkflow;
        }
        return new OverriddenInputParameterizedWorkflow(pmWorkflow, inputUniqueIdToObjects, inputUniqueIdToFiles);
    }

    private WorkflowInputSelectStepModel findInputStep(WorkflowElement inputElement) {
        for (WorkflowInputSelectStepModel inputStep : inputSteps) {
            // The first step whose input element equals this element wins.
            if (inputElement.equals(inputStep.getInputElement())) {
                return inputStep;
            }
        }
        return null;
    }

    /**
     * Looks up overrides by element unique ID. Object overrides are checked first, then file
     * overrides, then the original workflow.
     */
    private static class OverriddenInputParameterizedWorkflow implements ParameterisedWorkflow {
        private final ParameterisedWorkflow original;
        private final Map<String, List<ClcObject>> inputUniqueIdToObjects;
        private final Map<String, Map<String, List<ClcUrlBean>>> inputUniqueIdToFiles;

        public OverriddenInputParameterizedWorkflow(ParameterisedWorkflow original, Map<String, List<ClcObject>> inputUniqueIdToObjects, Map<String, Map<String, List<ClcUrlBean>>> inputUniqueIdToFiles) {
            this.original = original;
            this.inputUniqueIdToObjects = inputUniqueIdToObjects;
            this.inputUniqueIdToFiles = inputUniqueIdToFiles;
        }

        @Override
        public Object getParameters(WorkflowElement element) {
            String uniqueId = element.getUniqueId();
            List<ClcObject> objects = this.inputUniqueIdToObjects.get(uniqueId);
            if (objects != null) {
                // Built from defaults, so for object inputs the original element settings are
                // dropped and only the resolved object list is set.
                AlgoParameters algoParameters = new AlgoParameters();
                InputWorkflowElementInterpreter interpreter = new InputWorkflowElementInterpreter(algoParameters);
                interpreter.setToDefault();
                interpreter.inputKey.putClcObjects(objects);
                return WorkflowElementBeanParameterInternal.createFrom(algoParameters);
            }
            Map<String, List<ClcUrlBean>> filesKeyToFiles = this.inputUniqueIdToFiles.get(uniqueId);
            if (filesKeyToFiles != null) {
                // File overrides start from the element's original parameters, which must be this
                // bean type for the cast to succeed.
                WorkflowElementBeanParameterInternal originalParametersBean = (WorkflowElementBeanParameterInternal) this.original.getParameters(element);
                AlgoParameters originalAlgoParameters = WorkflowBaseTool.toAlgoParameters(originalParametersBean);
                AlgoParameters newAlgoParameters = new AlgoParameters();
                // Restoring the original settings into a new instance lets keys other than the
                // overridden URL keys keep their values.
                newAlgoParameters.restoreFromMap(originalAlgoParameters.asMap());
                for (Map.Entry<String, List<ClcUrlBean>> filesKeyAndFiles : filesKeyToFiles.entrySet()) {
                    String filesKey = filesKeyAndFiles.getKey();
                    List<ClcUrlBean> files = filesKeyAndFiles.getValue();
                    Parameter<ClcUrlBean> originalUrlParameter = newAlgoParameters.getClcUrl(filesKey);
                    ParameterFactory parameterFactory = ParameterFactoryManager.getParameterFactory();
                    // Builds the URL parameter from the original one for that key, with its values
                    // set to the resolved files, and stores it under the same key.
                    Parameter<ClcUrlBean> urlParameter = parameterFactory.copyParameter(originalUrlParameter).values(files).finish();
                    newAlgoParameters.putClcUrl(filesKey, urlParameter);
                }
                return WorkflowElementBeanParameterInternal.createFrom(newAlgoParameters);
            }
            // Elements without an override get exactly what the original workflow returns.
            return this.original.getParameters(element);
        }

        @Override
        public Workflow getWorkflow() {
            return this.original.getWorkflow();
        }
    }
}
