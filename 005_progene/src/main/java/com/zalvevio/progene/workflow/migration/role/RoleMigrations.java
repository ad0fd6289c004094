/*
 * Plans role migrations for workflows saved before the workflow API had roles. getRoleMigrations
 * rejects workflows that are not editable or are at or above the threshold version, looks up the
 * workflow's end-migration context, and then checks every workflow input followed by every
 * element. It adds one IntroduceRoleMigration for each input or element that has at least one
 * parameter with a common reference-data role. Handing the shared context to each migration lets
 * it later apply its roles to the element's replacement.
 */
package com.zalvevio.progene.workflow.migration.role;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.migration.executors.MigrationApplicable;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.progene.base.workflow.WorkflowAlgoProvider;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.workflow.migration.EditableWorkflowEndMigrationContext;
import com.zalvevio.progene.workflow.migration.EndMigrationContextsRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Provides migrations for workflow element input parameters concerning workflow roles.
 */
public class RoleMigrations {

    /**
     * Workflow definition API version that introduced roles; only workflows of older versions get role migrations
     */
    private static final double WORKFLOW_API_VERSION_INTRODUCING_ROLES = 140d;

    private final WorkflowAlgoProvider algoProvider;

    public RoleMigrations(WorkflowAlgoProvider algoProvider) {
        this.algoProvider = algoProvider;
    }

    public Collection<? extends MigrationApplicable> getRoleMigrations(Workflow workflow) {
        // Only editable workflows are handled, since the end-migration context lookup below needs
        // an EditableWorkflow.
        if (!(workflow instanceof EditableWorkflow)) {
            return Collections.emptySet();
        }

        double workflowApiVersion = workflow.getWorkflowApiVersion();
        // The comparison is inclusive, so a workflow at exactly version 140 gets no migrations,
        // while one at 139.5 is checked.
        if (workflowApiVersion >= WORKFLOW_API_VERSION_INTRODUCING_ROLES) {
            // roles have already been introduced
            return Collections.emptySet();
        }
        EditableWorkflowEndMigrationContext endMigrationContext = EndMigrationContextsRegistry.getFor((EditableWorkflow) workflow);

        Collection<MigrationApplicable> result = new ArrayList<>();
        // Inputs are visited before the other elements, so their migrations come first in the
        // result.
        Collection<? extends WorkflowElement> workflowInputs = workflow.getWorkflowInputs();
        for (WorkflowElement workflowInput : workflowInputs) {
            IntroduceRoleMigration roleMigration = getRoleMigrationFor(workflow, endMigrationContext, workflowInput);
            if (roleMigration != null) {
                result.add(roleMigration);
            }
        }
        Collection<? extends WorkflowElement> workflowElements = workflow.getWorkflowElements();
        for (WorkflowElement workflowElement : workflowElements) {
            IntroduceRoleMigration roleMigration = getRoleMigrationFor(workflow, endMigrationContext, workflowElement);
            if (roleMigration != null) {
                result.add(roleMigration);
            }
        }
        return result;
    }

    private IntroduceRoleMigration getRoleMigrationFor(Workflow workflow, EditableWorkflowEndMigrationContext endMigrationContext, WorkflowElement element) {
        AlgoParameters algoParameters = WorkflowBaseTool.toAlgoParameters(element);
        Map<String, Parameter<?>> map = algoParameters.asMap();
        Collection<Pair<Parameter<?>, String>> parameterAndRoles = new ArrayList<>();
        for (Parameter<?> parameter : map.values()) {
            String role = RoleMigrationCommons.tryGetRole(parameter);
            if (role != null) {
                parameterAndRoles.add(Pair.of(parameter, role));
            }
        }
        // An element with no role-bearing parameter gets no migration, which is why the caller
        // skips null results.
        if (parameterAndRoles.size() > 0) {
            Algo algo = algoProvider.getAlgo(element);
            final double newVersion;
            // The target version is the version of the element's algorithm when the provider
            // returns one. Otherwise the element keeps its own version, so the old and new
            // versions in the history are equal.
            if (algo != null) {
                newVersion = algo.getVersion();
            } else {
                newVersion = element.getVersion();
            }
            return new IntroduceRoleMigration(endMigrationContext, element, newVersion, parameterAndRoles);
        } else {
            return null;
        }
    }

}
