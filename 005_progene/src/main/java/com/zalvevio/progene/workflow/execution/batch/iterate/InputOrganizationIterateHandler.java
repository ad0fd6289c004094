/*
 * Rewrites a parameterised workflow so that one input element, whose objects fall into several
 * batches, is replaced by one new input element per batch. The decider supplies the input element
 * and its batches. If every batch is fixed by a single input object, or there are none, the
 * workflow is returned unchanged. Otherwise a builder serializes the workflow, drops the batched
 * input and its outgoing connections, and adds a new input per batch that gets the same rank and
 * copies of those connections. The builder must be used in this order: construct, addInput once
 * per batch, then finish. It returns a workflow whose getParameters resolves new inputs, kept
 * inputs and directly fed iterate elements from maps the builder filled.
 */
package com.zalvevio.progene.workflow.execution.batch.iterate;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.control.ControlWorkflowAsserts;
import com.zalvevio.api.clc.base.workflow.control.parameter.IterateParameters;
import com.zalvevio.api.clc.base.workflow.control.parameter.IterateUnitsMode;
import com.zalvevio.api.clc.base.workflow.execution.WorkflowInputElementRanks;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflow.util.WorkflowSerializer;
import com.zalvevio.api.clc.workflows.BaseWorkflow;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.clc.workflows.bean.WorkflowBean;
import com.zalvevio.api.clc.workflows.bean.WorkflowConnectionBean;
import com.zalvevio.api.clc.workflows.bean.WorkflowElementBean;
import com.zalvevio.api.clc.workflows.bean.WorkflowHandlerBean;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectBatch;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectBatchException;
import com.zalvevio.progene.base.workflow.util.WorkflowBeanInternalCreationUtils;
import com.zalvevio.progene.workflow.execution.WorkflowWizardAsserts;
import com.zalvevio.progene.workflow.execution.batch.InputSplitupCommons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * For input objects that are organized in their input elements, makes it possible to split up such
 * input elements into its multiple sublists. For each sublist \c (i, data) (\c i denotes the index
 * of the sublist; \c data denotes the input data in the sublist) an input element A is added to the
 * workflow. Furthermore, for each sublist \c i, all parameters from the original input element are
 * copied. Therefore, one may think of this rewrite as a per-element iterate on the input workflow
 * elements.
 *
 * <p>Invariants on the sublists:</p>
 *
 * <ul>
 *  <li>Each sublist is non-empty.
 *  <li>All input objects in a sublist are of the same type.
 *  <li>All input sublists have mutually exclusive data.
 * </ul>
 *
 */
public class InputOrganizationIterateHandler {

    /**
     * Source of the input element and its batches; both are fetched anew on each rewrite.
     */
    private final RewriteByInputOrganizationDecider rewriteByInputOrganizationDecider;

    /**
     * Constructor.
     *
     * @param rewriteByInputOrganizationDecider further information about whether the provided
     * workflow supports rewriting by input organization
     */
    public InputOrganizationIterateHandler(
            RewriteByInputOrganizationDecider rewriteByInputOrganizationDecider) {

        this.rewriteByInputOrganizationDecider = rewriteByInputOrganizationDecider;
    }

    /**
     * Rewrites {@code pmWorkflow} by WorkflowInputObject organization if needed
     *
     * @param pmWorkflow workflow possibly in need of rewriting by input organization
     * @return rewritten workflow if possible and necessary. Otherwise, {@code pmWorkflow} as-is
     * @throws InputOrganizationIterateHandlerException
     */
    public ParameterisedWorkflow rewriteByInputOrganization(ParameterisedWorkflow pmWorkflow) throws InputOrganizationIterateHandlerException {
        WorkflowElement inputElementHavingBatchSet = rewriteByInputOrganizationDecider.getInputElement();
        List<? extends WorkflowInputObjectBatch> inputObjectBatches;
        // The decider's failure is wrapped with the same message and kept as the cause.
        try {
            inputObjectBatches = rewriteByInputOrganizationDecider.getInputObjectBatchesForInputElement();
        } catch (WorkflowInputObjectBatchException e) {
            throw new InputOrganizationIterateHandlerException(e.getMessage(), e);
        }
        {
            // The scan stops at the first batch that is not fixed by a single input object; an
            // empty batch list leaves the flag false and so also returns the workflow unchanged.
            boolean anyNonTrivial = false;
            for (WorkflowInputObjectBatch inputObjectBatch : inputObjectBatches) {
                if (!inputObjectBatch.isDeterminedBySingletonInputObject()) {
                    anyNonTrivial = true;
                    break;
                }
            }
            if (!anyNonTrivial) {
                return pmWorkflow;
            }
        }
        ControlWorkflowAsserts.assertSimpleIterateMimicsPerInputElement();
        // Batch names are used as input names, and the issuer keeps them distinct within this one
        // rewrite.
        InputNameIssuer inputNameIssuer = new InputNameIssuer();
        RewriteByInputOrgWorkflowBuilder builder = new RewriteByInputOrgWorkflowBuilder(pmWorkflow, inputElementHavingBatchSet);
        // New inputs are added in batch order, one per batch.
        for (WorkflowInputObjectBatch inputObjectBatch : inputObjectBatches) {
            String batchName = inputObjectBatch.getName();
            List<? extends WorkflowInputObject> inputObjects = inputObjectBatch.getObjects();
            String inputName = inputNameIssuer.issueInputName(batchName);
            builder.addInput(inputName, inputObjects);
        }
        return builder.finish();
    }

    /**
     * Holds the serialized workflow while it is being edited, plus the maps that the returned
     * workflow reads later; finish should be called once, after all addInput calls.
     */
    private static class RewriteByInputOrgWorkflowBuilder {

        private final ParameterisedWorkflow original;
        /**
         * Editor-defined rank of the batched input; every new input is created with this same
         * rank.
         */
        private final int inputElementRank;
        private final WorkflowBean workflowBean;
        /**
         * The kept inputs, followed by the new ones as they are added.
         */
        private final Collection<WorkflowElementBean> workflowInputs;
        /**
         * Connections that do not start at the batched input, followed by the copies made for each
         * new input.
         */
        private final Collection<WorkflowConnectionBean> connections;
        /**
         * Connections that started at the batched input; they serve as templates for every new
         * input and also identify the elements it fed directly.
         */
        private final Collection<WorkflowConnectionBean> connectionsDownstreamOfOriginal;
        /**
         * Maps each new input's unique id to the objects of its batch.
         */
        private final Map<String, List<? extends WorkflowInputObject>> uniqueIdToObjects =
                new HashMap<>();
        private final WorkflowElementBeanParameterInternal originalParameters;
        /**
         * Caches built parameters per new input, so that repeated calls return the same instance.
         */
        private final Map<String, WorkflowElementBeanParameterInternal> snapshotOfInputParameters =
                new HashMap<>();
        /**
         * Copied parameters of the kept inputs, each with its own rank written in explicitly.
         */
        private final Map<String, WorkflowElementBeanParameterInternal> uniqueIdToParametersForOtherInputs =
                new HashMap<>();

        public RewriteByInputOrgWorkflowBuilder(ParameterisedWorkflow original,
                WorkflowElement inputElementHavingBatchSet) {

            this.original = original;
            Workflow workflow = original.getWorkflow();
            this.inputElementRank = WorkflowInputElementRanks.getEditorDefinedRank(
                    inputElementHavingBatchSet,
                    workflow
            );
            // The loop below pairs these elements with the serialized inputs by index, so it
            // relies on both lists being in the same order.
            List<WorkflowElement> oldWorkflowInputElements = new ArrayList<>(workflow.getWorkflowInputs());
            WorkflowSerializer wfSerializer = new WorkflowSerializer();
            this.workflowBean = wfSerializer.serialize(workflow);
            List<WorkflowElementBean> oldWorkflowInputs = new ArrayList<>(workflowBean.getWorkflowInputs());
            this.workflowInputs = new ArrayList<>();
            for (int i = 0; i < oldWorkflowInputs.size(); ++i) {
                WorkflowElement oldWorkflowInputElement = oldWorkflowInputElements.get(i);
                WorkflowElementBean oldWorkflowInput = oldWorkflowInputs.get(i);
                String uniqueId = oldWorkflowInput.getId();
                // Every input other than the batched one is kept, and its current editor-defined
                // rank is stored in its copied parameters.
                if (!inputElementHavingBatchSet.getUniqueId().equals(uniqueId)) {
                    WorkflowElementBeanParameterInternal parameters =
                            (WorkflowElementBeanParameterInternal) original.getParameters(
                                    oldWorkflowInputElement
                            );
                    AlgoParameters algoParameters = WorkflowBaseTool.toAlgoParameters(
                            parameters
                    );
                    int curInputElementRank =
                            WorkflowInputElementRanks.getEditorDefinedRank(
                                    oldWorkflowInputElement,
                                    workflow
                            );
                    WorkflowInputElementRanks.setRank(algoParameters, curInputElementRank);
                    WorkflowElementBeanParameterInternal newParameters =
                            WorkflowElementBeanParameterInternal.createFrom(algoParameters);
                    uniqueIdToParametersForOtherInputs.put(uniqueId, newParameters);
                    this.workflowInputs.add(oldWorkflowInput);
                } else {
                    WorkflowWizardAsserts.assertInputFolderForIterateOnlySupportIfNotConnectedToSomethingElse();
                }
            }
            Collection<WorkflowConnectionBean> oldConnections = workflowBean.getWorkflowConnections();
            this.connections = new ArrayList<>();
            this.connectionsDownstreamOfOriginal = new ArrayList<>();
            // Splits the connections by source id: those leaving the batched input are set aside
            // as templates, and all others are kept as they are.
            for (WorkflowConnectionBean oldConnection : oldConnections) {
                if (!inputElementHavingBatchSet.getUniqueId().equals(
                        oldConnection.getSource().getId()
                )) {
                    connections.add(oldConnection);
                } else {
                    connectionsDownstreamOfOriginal.add(oldConnection);
                }
            }
            // Template parameters that are combined with each batch's objects when a new input's
            // parameters are built.
            this.originalParameters =
                    (WorkflowElementBeanParameterInternal) original.getParameters(inputElementHavingBatchSet);
        }

        public RewriteByInputOrgWorkflowBuilder addInput(String inputName,
                List<? extends WorkflowInputObject> inputObjects) {

            // The creation utility receives the current input list together with the name and
            // shared rank.
            WorkflowElementBean newInputElement = WorkflowBeanInternalCreationUtils
                    .createWorkflowInputBean(
                            inputName,
                            inputElementRank,
                            workflowInputs
                    );
            workflowInputs.add(newInputElement);
            // Copies each original outgoing connection, keeping its target and input channel, e.g.
            // an input that fed 2 targets, split into 3 batches, yields 6 new connections.
            for (WorkflowConnectionBean oldConnection : connectionsDownstreamOfOriginal) {
                WorkflowElementBean target = oldConnection.getTarget();
                WorkflowHandlerBean inputHandler = oldConnection.getInputChannelReference();
                WorkflowConnectionBean connection = WorkflowBeanInternalCreationUtils
                        .createConnectionFromInput(
                                newInputElement,
                                target,
                                inputHandler
                        );
                connections.add(connection);
            }
            String uniqueId = newInputElement.getId();
            uniqueIdToObjects.put(uniqueId, inputObjects);
            return this;
        }

        /**
         * Writes the edited input and connection lists back into the bean and builds a new
         * workflow from it.
         */
        public ParameterisedWorkflow finish() {
            workflowBean.setWorkflowInputs(workflowInputs);
            workflowBean.setWorkflowConnections(connections);
            Workflow workflow = new BaseWorkflow(workflowBean);
            return new RewriteByInputParameterizedWorkflow(workflow);
        }

        /**
         * An inner, non-static class, so it reads the builder's maps directly, including entries
         * added after it was created.
         */
        private class RewriteByInputParameterizedWorkflow implements ParameterisedWorkflow {

            private final Workflow workflow;

            public RewriteByInputParameterizedWorkflow(Workflow workflow) {
                this.workflow = workflow;
            }

            @Override
            public Workflow getWorkflow() {
                return workflow;
            }

            /**
             * Resolves parameters in this order: new inputs, then kept inputs, then iterate
             * elements fed directly by the removed input, and finally the original workflow's
             * parameters.
             */
            @Override
            public Object getParameters(WorkflowElement element) {
                String uniqueId = element.getUniqueId();
                List<? extends WorkflowInputObject> objects =
                        uniqueIdToObjects.get(uniqueId);
                if (objects != null) {
                    WorkflowElementBeanParameterInternal existing =
                            snapshotOfInputParameters.get(uniqueId);
                    if (existing != null) {
                        return existing;
                    }
                    // The first request for a new input builds its parameters from the element,
                    // its batch objects and the original input's parameters.
                    AlgoParameters algoParameters =
                            InputSplitupCommons.getAlgoParametersForInputWithObjects(
                                    element,
                                    objects,
                                    originalParameters
                            );
                    WorkflowElementBeanParameterInternal newParameters = WorkflowElementBeanParameterInternal.createFrom(
                            algoParameters
                    );
                    snapshotOfInputParameters.put(uniqueId, newParameters);
                    return newParameters;
                }
                WorkflowElementBeanParameterInternal parametersForExisting =
                        uniqueIdToParametersForOtherInputs.get(uniqueId);
                if (parametersForExisting != null) {
                    return parametersForExisting;
                }
                // An iterate element that received a connection from the removed input is switched
                // to per-input-element units mode, so that it iterates over the new inputs; these
                // parameters are rebuilt on every call and not cached.
                if ("workflow_control_iterate".equals(element.getClassKey())) {
                    for (WorkflowConnectionBean connection : connectionsDownstreamOfOriginal) {
                        if (uniqueId.equals(connection.getTarget().getId())) {
                            AlgoParameters algoParameters = WorkflowBaseTool.toAlgoParameters(
                                    element
                            );
                            IterateParameters iterateParameters = new IterateParameters(algoParameters);
                            iterateParameters.iterateUnitsMode.put(IterateUnitsMode.PER_INPUT_ELEMENT);
                            return WorkflowElementBeanParameterInternal.createFrom(
                                    algoParameters
                            );
                        }
                    }
                }
                return original.getParameters(element);
            }
        }
    }

    /**
     * Produces unique input names: the first use of a name is kept, and each repeat gets the
     * lowest free "-n" suffix starting at 1, e.g. "S", "S", "S" become "S", "S-1", "S-2".
     */
    private static class InputNameIssuer {

        private final Set<String> issuedInputNames = new HashSet<>();

        public String issueInputName(String batchName) {
            if (issuedInputNames.add(batchName)) {
                return batchName;
            }
            // The loop ends only when tryIndex overflows to a negative value, which leads to the
            // exception below.
            for (int tryIndex = 1; tryIndex > 0; ++tryIndex) {
                String tryName = batchName + "-" + tryIndex;
                if (issuedInputNames.add(tryName)) {
                    return tryName;
                }
            }
            throw new IllegalStateException("Failed to disambiguate " + batchName);
        }
    }
}
