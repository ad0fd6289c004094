package com.zalvevio.progene.workflow.guide.refdatausage;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideWorkflow;
import com.zalvevio.api.clc.workflow.guide.populate.GivenElementsWorkflowPopulator;
import com.zalvevio.api.clc.workflow.guide.populate.WorkflowPopulator;
import com.zalvevio.api.clc.workflow.guide.refdata.WorkflowGuideReferenceDataSet;
import com.zalvevio.progene.workflow.guide.refdata.BasicWorkflowGuideReferenceDataTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class that helps determine which reference data will be used in a guide and the workflow associated with the guide
 *
 */
public abstract class WorkflowGuideReferenceDataUsageHelper<S, E, I> {

    /**
     * Determine the reference data that will be used in the given guide
     *
     *
     * @param guideWorkflow the guide
     * @param workflow the workflow associated with the guide
     *
     * @return the reference data usage of the given guide and workflow
     */
    public ReferenceDataUsage<E, I> determineReferenceDataUsage(WorkflowGuideWorkflow guideWorkflow, Workflow workflow) {
        WorkflowGuideReferenceDataSet rds = guideWorkflow.getReferenceDataSet();

        // The subclass converts the API data set into its own model; every later abstract call
        // works on this S value.
        S referenceDataSet = getReferenceDataSet(rds);

        // These roles decide which elements are kept. Example: roles {A, B} and elements with
        // roles A and C leave only the A element.
        Set<? extends String> workflowRoles = BasicWorkflowGuideReferenceDataTools.getGuideWorkflowRoles(guideWorkflow, workflow);

        Collection<? extends E> elements = getElements(referenceDataSet);
        Collection<E> relevantElements = new ArrayList<>();
        for (E element : elements) {
            String role = getRole(element);
            if (workflowRoles.contains(role)) {
                relevantElements.add(element);
            }
        }

        // additional filtering based on populator input:
        WorkflowPopulator populator = guideWorkflow.getPopulator();
        // Maps a workflow role to the item name a populator mutator selects. If two mutators
        // select for the same role, put keeps the one met last.
        final Map<String, String> roleToItemName;
        if (populator instanceof GivenElementsWorkflowPopulator) {
            GivenElementsWorkflowPopulator givenPopulator = (GivenElementsWorkflowPopulator) populator;
            roleToItemName = new HashMap<>();
            Collection<? extends GivenElementsWorkflowPopulator.GivenElementMutator> mutators = givenPopulator.getMutators();
            for (GivenElementsWorkflowPopulator.GivenElementMutator mutator : mutators) {
                if (mutator instanceof GivenElementsWorkflowPopulator.GivenElementMutatorSelectingReferenceDataItem) {
                    GivenElementsWorkflowPopulator.GivenElementMutatorSelectingReferenceDataItem referenceDataItemSelector = (GivenElementsWorkflowPopulator.GivenElementMutatorSelectingReferenceDataItem) mutator;
                    roleToItemName.put(referenceDataItemSelector.getWorkflowRole(), referenceDataItemSelector.getItemName());
                }
            }

        } else {
            // Without a given-elements populator no role has a selected name, so every kept
            // element keeps all its items.
            roleToItemName = Collections.emptyMap();
        }

        List<ReferenceDataUsageRow<E, I>> rows = new ArrayList<>(relevantElements.size());
        for (E element : relevantElements) {
            Collection<? extends I> items = getItems(element);
            String role = getRole(element);
            String explicitlySelectedItemName = roleToItemName.get(role);
            final Collection<? extends I> itemsInRow;
            // A selected name filters by exact equals. If no item matches, the row is still added,
            // with an empty item list.
            if (explicitlySelectedItemName != null) {
                List<I> withName = new ArrayList<>();
                for (I item : items) {
                    String itemName = getItemName(item);
                    if (explicitlySelectedItemName.equals(itemName)) {
                        withName.add(item);
                    }
                }
                itemsInRow = withName;
            } else {
                itemsInRow = items;
            }
            // Rows follow the order of getElements, minus the dropped elements.
            rows.add(new ReferenceDataUsageRow<>(role, element, itemsInRow));
        }
        // The result carries the API data set rds, not the converted S value.
        return new ReferenceDataUsage<>(rds, rows);
    }

    protected abstract S getReferenceDataSet(WorkflowGuideReferenceDataSet workflowGuideReferenceDataSet);

    protected abstract Collection<? extends E> getElements(S referenceDataSet);

    protected abstract String getRole(E element);

    protected abstract Collection<? extends I> getItems(E element);

    protected abstract String getItemName(I item);
}
