/*
 * Plans and applies a role migration for one workflow element, where a parameter whose values all
 * point into reference data under one shared location gets that location as its workflow role. The
 * constructor turns the caller's parameter/role pairs into preview messages and opens a history
 * from the element's current version to the new one. apply works on the element as it stands after
 * end migrations, finds the roles again from that element's parameters and adds one history entry
 * per role it sets.
 */
package com.zalvevio.progene.workflow.migration.role;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.math.misc.DoubleString;
import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.util.Named;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.migration.MigrationHistory;
import com.zalvevio.api.clc.migration.executors.MigrationApplicable;
import com.zalvevio.api.clc.migration.executors.MigrationExecutable;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.progene.workflow.migration.EditableWorkflowEndMigrationContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class IntroduceRoleMigration implements MigrationExecutable {

    private final EditableWorkflowEndMigrationContext endMigrationContext;
    private final WorkflowElement element;
    private final double oldVersion;
    private final double newVersion;
    private final List<String> messages;
    private final MigrationHistory history;

    public IntroduceRoleMigration(
            EditableWorkflowEndMigrationContext endMigrationContext,
            WorkflowElement element,
            double newVersion,
            Collection<Pair<Parameter<?>, String>> parameterAndRoles
    ) {
        this.endMigrationContext = endMigrationContext;
        this.element = element;
        // The old version is read from the element once, at construction, so a later change to the
        // element's version does not alter it.
        this.oldVersion = element.getVersion();
        this.newVersion = newVersion;

        // There is one message per pair, in the collection's iteration order; the pairs are used
        // only here and are not kept for apply.
        messages = new ArrayList<>(parameterAndRoles.size());
        for (Pair<Parameter<?>, String> each : parameterAndRoles) {
            Parameter<?> parameter = each.left();
            String role = each.right();
            String message = "'" + parameter.getShortDescription() + "' will be assigned the workflow role '" + role + "'";
            messages.add(message);
        }
        history = new MigrationHistory(element, oldVersion, newVersion);
    }

    @Override
    public Named getSource() {
        return element;
    }

    @Override
    public MigrationHistory getHistory() {
        return history;
    }

    @Override
    public List<String> getErrors() {
        // No error is ever reported, because a parameter without a common role is skipped rather
        // than flagged.
        return Collections.emptyList();
    }

    @Override
    public List<String> getMessages() {
        return messages;
    }

    public double getOldVersion() {
        return oldVersion;
    }

    @Override
    public double getNewVersion() {
        return newVersion;
    }

    @Override
    public boolean isEmpty() {
        // Always non-empty, since RoleMigrations only builds an instance once at least one role
        // has been found.
        return false;
    }

    public void apply() {
        WorkflowElement elementToIntroduceRoleOn = rereadElement();
        AlgoParameters algoParameters = WorkflowBaseTool.toAlgoParameters(elementToIntroduceRoleOn);
        Map<String, Parameter<?>> map = algoParameters.asMap();
        // The roles are recomputed here and not taken from the constructor pairs, so they reflect
        // the reread element, whose parameters may differ from the ones shown in the messages.
        for (Parameter<?> parameter : map.values()) {
            String role = RoleMigrationCommons.tryGetRole(parameter);
            if (role != null) {
                parameter.setRole(role);
                String historyEntry = "Assigned the workflow role '" + role + "' to the worfklow input '" + parameter.getShortDescription() + "' in the element named '" + elementToIntroduceRoleOn.getName() + "'";
                history.addEntries(Collections.singleton(DoubleString.with(historyEntry, null)));
            }
        }
    }

    private WorkflowElement rereadElement() {
        // If there is no context, or no replacement is registered for the element, the original
        // element is used.
        if (endMigrationContext == null) {
            return element;
        }

        WorkflowElement replacement = endMigrationContext.getReplacementFor(element);
        if (replacement == null) {
            return element;
        }

        return replacement;
    }

    public MigrationApplicable start() {
        return this;
    }
}
