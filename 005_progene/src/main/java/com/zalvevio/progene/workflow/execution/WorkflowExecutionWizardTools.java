/*
 * Static helpers for the workflow execution wizard. They pair each workflow input with its
 * restrictor in a fixed order, collect every element's parameters keyed by unique id and
 * deep-clone them, and turn metadata into a null builder when the save step asks for none. They
 * also gather URL-valued parameter values into per-parameter lists. The nested comparator fixes
 * the order of the input/restrictor pairs, and the nested holder carries each pair to callers.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.util.CollectionTools;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.metadata.NullWorkflowResultMetadataBuilder;
import com.zalvevio.api.clc.base.workflow.traverse.WorkflowTraverseContext;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.base.workflow.GenericWorkflowAlgo;
import com.zalvevio.api.progene.workflow.WorkflowInputRestrictor;
import com.zalvevio.api.progene.workflow.WorkflowInputRestrictorTool;
import com.zalvevio.api.progene.workflow.WorkflowTraverseContextProvider;
import com.zalvevio.client.thin.model.clcurl.ClcUrlParameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.IntStream;

public class WorkflowExecutionWizardTools {

    public static List<? extends InputElementAndRestrictor> determineInputsWithRestrictors(
            Workflow workflow, AlgoAction.WarningReceptor warningReceptor, WorkbenchManager manager) {
        Collection<? extends WorkflowConnection> connections = workflow.getWorkflowConnections();
        // The same traverse context is used for every restrictor built from the workflow's
        // connections.
        WorkflowTraverseContext traverseContext = createTraverseContext(manager);
        Map<WorkflowElement, WorkflowInputRestrictor> unsortedInputRestrictors =
                WorkflowInputRestrictorTool.create(connections, warningReceptor, manager, traverseContext);
        // The restrictor map returned by the tool has no defined order, so it is copied into a
        // TreeMap whose comparator orders elements by their position in the workflow's input list.
        SortedMap<WorkflowElement, WorkflowInputRestrictor> inputRestrictors
                = new TreeMap<>(new InputComparator(new ArrayList<>(workflow.getWorkflowInputs())));
        inputRestrictors.putAll(unsortedInputRestrictors);

        List<InputElementAndRestrictor> result = new ArrayList<>(inputRestrictors.size());
        for (Map.Entry<WorkflowElement,WorkflowInputRestrictor> entry : inputRestrictors.entrySet()) {
            result.add(new InputElementAndRestrictor(entry.getKey(), entry.getValue()));
        }
        return result;
    }

    public static WorkflowTraverseContext createTraverseContext(WorkbenchManager manager) {
        return WorkflowTraverseContextProvider.forEditableOrInstalled(manager);
    }

    /**
     * Chains collecting the parameter map and the deep-clone helper.
     */
    public static Map<String, WorkflowElementBeanParameterInternal> createCloneOfWorkflowParameters(Workflow workflow) {
        Map<String, WorkflowElementBeanParameterInternal> map = createMapOfWorkflowParameters(workflow);
        return createDeepCopyOfParameters(map);
    }

    public static Map<String, WorkflowElementBeanParameterInternal> createDeepCopyOfParameters(
            Map<String, WorkflowElementBeanParameterInternal> map) {
        return CollectionTools.createDeepCloneOf(map);
    }

    /**
     * A LinkedHashMap keeps the order inputs, then inner elements, then outputs. If two elements
     * share a unique id, the later one's parameters replace the earlier one's.
     */
    public static Map<String, WorkflowElementBeanParameterInternal> createMapOfWorkflowParameters(Workflow workflow) {
        Map<String, WorkflowElementBeanParameterInternal> map = new LinkedHashMap<>();
        Collection<? extends WorkflowElement> allWorkflowElements = getAllWorkflowElements(workflow);
        for (WorkflowElement element : allWorkflowElements) {
            String uniqueId = element.getUniqueId();
            WorkflowElementBeanParameterInternal parameters = WorkflowElementBeanParameterInternal.getFrom(element);
            map.put(uniqueId, parameters);
        }
        return map;
    }

    public static Collection<? extends WorkflowElement> getAllWorkflowElements(Workflow workflow) {
        return CreateList.asConcatenationOf(workflow.getWorkflowInputs(),
                workflow.getWorkflowElements(),
                workflow.getWorkflowOutputs());
    }

    /**
     * A step that opts out of result metadata gets the null-object builder. Otherwise the
     * algorithm keeps whatever builder it already has.
     */
    public static void postCreateWorkbenchWorkflowAlgo(
            GenericWorkflowAlgo algo,
            WorkflowSaveStepModel saveStepModel) {
        if (!saveStepModel.isMakeResultMetadata()) {
            algo.overrideWorkflowResultMetadataBuilder(NullWorkflowResultMetadataBuilder.NULL_INSTANCE);
        }


    }

    /**
     * Adds one inner list per parameter that has at least one URL bean value, and ignores non-URL
     * values. Example: P1 with values [url1, "x", url2] and P2 with ["y"] add a single list [url1,
     * url2]. Positions in target therefore need not match positions in params.
     */
    public static void addUrlParameters(Collection<? extends Parameter<?>> params, List<List<ClcUrlParameter>> target) {
        for (Parameter<?> parameter : params) {
            List<ClcUrlParameter> dataSelection = new ArrayList<>();
            for (Object parameterBeanValue : parameter.getValues()) {
                if (parameterBeanValue instanceof ClcUrlBean) {
                    ClcUrlBean clcUrlBean = (ClcUrlBean) parameterBeanValue;
                    dataSelection.add(new ClcUrlParameter(clcUrlBean.getName(), clcUrlBean.getUrl()));
                }
            }
            if (!dataSelection.isEmpty()) {
                target.add(dataSelection);
            }
        }
    }

    /**
     * Compares elements by the index of the input with the same unique id, so an equal id matches
     * even when the instance differs.
     */
    private static final class InputComparator implements Comparator<WorkflowElement> {

        private final List<? extends WorkflowElement> workflowInputs;

        public InputComparator(List<? extends WorkflowElement> workflowInputs) {
            this.workflowInputs = workflowInputs;
        }

        /**
         * The field initializer runs before the constructor body, but the lambda only reads
         * workflowInputs when compare is called, and by then the list is set. Because of
         * reversed(), larger indices sort first. Inputs [A, B, C] sort as C, B, A. An element not
         * in the list maps to Integer.MAX_VALUE and so sorts before every listed one.
         */
        Comparator<WorkflowElement> internalComparator = Comparator.comparing((WorkflowElement workflowElement) -> {
            int index = indexOf(workflowElement);
            if (index == -1) {
                return Integer.MAX_VALUE;
            } else {
                return index;
            }
        }).reversed();

        @Override
        public int compare(WorkflowElement o1, WorkflowElement o2) {
            return internalComparator.compare(o1, o2);
        }

        /**
         * Linear scan that returns the first matching position, or -1 when no input has that
         * unique id.
         */
        private int indexOf(WorkflowElement element) {
            return IntStream.range(0, workflowInputs.size())
                    .filter(i -> workflowInputs.get(i).getUniqueId().equals(element.getUniqueId()))
                    .findFirst()
                    .orElse(-1);
        }
    }

    /**
     * Immutable pair returned by determineInputsWithRestrictors, in the comparator's order.
     */
    public static class InputElementAndRestrictor {
        private final WorkflowElement inputElement;
        private final WorkflowInputRestrictor restrictor;

        public InputElementAndRestrictor(WorkflowElement inputElement, WorkflowInputRestrictor restrictor) {
            this.inputElement = inputElement;
            this.restrictor = restrictor;
        }

        public WorkflowElement getInputElement() {
            return inputElement;
        }

        public WorkflowInputRestrictor getRestrictor() {
            return restrictor;
        }
    }
}
