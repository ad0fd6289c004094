package com.zalvevio.progene.workflow.guide.refdata;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideWorkflow;
import com.zalvevio.progene.workflow.execution.refdatamapping.WorkflowElementReferenceDataMapping;
import com.zalvevio.progene.workflow.execution.refdatamapping.WorkflowReferenceDataMapping;
import com.zalvevio.progene.workflow.execution.refdatamapping.WorkflowReferenceDataMappings;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Derives reference data roles from a workflow's element mappings and a guide's own role list.
 */
public class BasicWorkflowGuideReferenceDataTools {

    /**
     * Determines the workflow roles that are used (only) in the given Workflow
     *
     * @param workflow the workflow
     *
     * @return the workflow roles of reference data used in the given workflow
     */
    public static Set<? extends String> getWorkflowOnlyRoles(Workflow workflow) {
        WorkflowReferenceDataMapping mapping = WorkflowReferenceDataMappings.getMappingFor(workflow);
        // A set, so a role used by several elements appears only once.
        Set<String> rolesInWorkflow = new HashSet<>();
        Collection<WorkflowElementReferenceDataMapping> elementMappings = mapping.getElementMappings();
        for (WorkflowElementReferenceDataMapping elementMapping : elementMappings) {
            // Only mappings whose data set must match add their role. Other mappings are skipped
            // even though they carry a role.
            if (elementMapping.isDataSetMustMatch()) {
                rolesInWorkflow.add(elementMapping.getRole());
            }
        }
        // Empty when no element mapping requires a matching data set.
        return rolesInWorkflow;
    }

    /**
     * Determines the workflow roles that are used in the given guide and the associated Workflow
     *
     *
     * @param guideWorkflow the guide
     * @param workflow the workflow associated with the guide
     *
     * @return the workflow roles used in the given guide or workflow
     */
    public static Set<? extends String> getGuideWorkflowRoles(WorkflowGuideWorkflow guideWorkflow, Workflow workflow) {
        Set<String> result = new HashSet<>();
        // roles from the workflow instance
        Set<? extends String> workflowOnlyRoles = getWorkflowOnlyRoles(workflow);
        // Union of the workflow roles and the guide's additional roles. A role present in both
        // appears once.
        result.addAll(workflowOnlyRoles);
        // roles from the guide definition
        List<? extends String> additional = guideWorkflow.getAdditionalReferenceDataWorkflowRoles();
        result.addAll(additional);
        return result;
    }
}
