// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.migration.executors;

import com.zalvevio.api.base.math.misc.DoubleString;
import com.zalvevio.api.base.math.misc.Target;
import com.zalvevio.api.base.util.Named;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.migration.AbstractEndMigration;
import com.zalvevio.api.clc.migration.Migration;
import com.zalvevio.api.clc.migration.MigrationAdditionApplicationHolder;
import com.zalvevio.api.clc.migration.MigrationHistory;
import com.zalvevio.api.clc.migration.MigrationInformationProvider;
import com.zalvevio.api.clc.migration.MigrationRegistry;
import com.zalvevio.api.clc.migration.MigrationSimpleApplicable;
import com.zalvevio.api.clc.migration.WorkflowApiMigration;
import com.zalvevio.api.clc.workflows.BaseInstalledWorkflow;
import com.zalvevio.api.clc.workflows.BaseWorkflow;
import com.zalvevio.api.clc.workflows.bean.WorkflowBean;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Finds the registered migrations that apply to a workflow and its elements. */
public class Migrations {
    public static final String WORKFLOW_API_MIGRATION_GROUP = "workflow-api-migration";

    /** The workflow API migrations from the workflow's version up to the given one, run in order; applied, they raise the workflow's version. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public MigrationApplicable workflowApiMigration(double workflowApiVersion, Workflow workflow) {
        Applicable result = new Applicable(named(workflow, workflow.getName()), workflow.getWorkflowApiVersion());
        double version = workflow.getWorkflowApiVersion();
        boolean progressed = true;
        while (progressed && version < workflowApiVersion) {
            progressed = false;
            for (Migration<?> m : MigrationRegistry.getMigrations(WORKFLOW_API_MIGRATION_GROUP)) {
                if (m instanceof WorkflowApiMigration && m.from() == version) {
                    WorkflowApiMigration wm = (WorkflowApiMigration) m;
                    wm.initMigrationStructure0();
                    Target<String> messages = result.messages::add;
                    Target<String> errors = result.errors::add;
                    MigrationAdditionApplicationHolder holder = result.additions::add;
                    boolean changed = wm.migrate(workflow, messages, errors, holder);
                    result.add(changed, wm.getHistory(), () -> wm.apply(workflow));
                    result.newVersion = m.to();
                    version = m.to();
                    progressed = true;
                    break;
                }
            }
        }
        double reached = version;
        WorkflowBean bean = workflow instanceof BaseInstalledWorkflow ? ((BaseInstalledWorkflow) workflow).getWorkflow().getWorkflowBean()
                : workflow instanceof BaseWorkflow ? ((BaseWorkflow) workflow).getWorkflowBean() : null;
        if (bean != null) {
            result.steps.add(() -> bean.setWorkflowApiVersion(reached));
        }
        return result;
    }

    /** The end migration registered for the element's class, if it applies to the element's version. */
    public Collection<? extends MigrationApplicable> migrationsForAlgoElement(Workflow workflow, WorkflowElement element, Object provider) {
        return endMigrations(element);
    }

    public Collection<? extends MigrationApplicable> migrationsForOutputElement(Workflow workflow, WorkflowElement element, Object provider) {
        return endMigrations(element);
    }

    public Collection<? extends MigrationApplicable> migrationsForInputElement(Workflow workflow, WorkflowElement element, Object provider) {
        return endMigrations(element);
    }

    /** Migrations that need the information of all elements together (none are registered in the stand-in). */
    public Collection<? extends MigrationApplicable> migrationsFor(Workflow workflow, Map<WorkflowElement, ? extends Object> providers) {
        return Collections.emptyList();
    }

    private Collection<? extends MigrationApplicable> endMigrations(WorkflowElement element) {
        List<MigrationApplicable> result = new ArrayList<>();
        MigrationRegistry.getEndMigration(element.getClassKey()).ifPresent(m -> {
            if (m instanceof AbstractEndMigration && m.from() == element.getVersion()) {
                AbstractEndMigration em = (AbstractEndMigration) m;
                Applicable a = new Applicable(named(element, element.getName()), element.getVersion());
                boolean changed = em.migrate(element, a.messages::add, a.errors::add, a.additions::add);
                a.add(changed, em.getHistory(), null);
                result.add(a);
            }
        });
        return result;
    }

    private static Named named(Object o, String name) {
        return o instanceof Named ? (Named) o : () -> name;
    }

    private static final class Applicable implements MigrationApplicable {
        private final Named source;
        private final MigrationHistory history;
        private final List<String> messages = new ArrayList<>();
        private final List<String> errors = new ArrayList<>();
        private final List<MigrationSimpleApplicable> additions = new ArrayList<>();
        private final List<Runnable> steps = new ArrayList<>();
        private double newVersion;
        private boolean changed;

        Applicable(Named source, double version) {
            this.source = source;
            this.newVersion = version;
            this.history = new MigrationHistory(source, version, version);
        }

        void add(boolean stepChanged, List<DoubleString> historyLines, Runnable step) {
            changed |= stepChanged;
            history.addEntries(new HashSet<>(historyLines));
            if (step != null) {
                steps.add(step);
            }
        }

        @Override
        public Named getSource() {
            return source;
        }

        @Override
        public MigrationHistory getHistory() {
            return history;
        }

        @Override
        public List<String> getErrors() {
            return errors;
        }

        @Override
        public List<String> getMessages() {
            return messages;
        }

        @Override
        public double getNewVersion() {
            return newVersion;
        }

        @Override
        public boolean isEmpty() {
            return !changed && errors.isEmpty();
        }

        @Override
        public void apply() {
            for (Runnable r : steps) {
                r.run();
            }
            for (MigrationSimpleApplicable a : additions) {
                a.apply();
            }
        }
    }
}
