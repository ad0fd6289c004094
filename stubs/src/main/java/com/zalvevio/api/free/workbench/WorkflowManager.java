// Stand-in for the absent workbench host.
package com.zalvevio.api.free.workbench;

import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.workflow.InstallableWorkflow;
import com.zalvevio.api.base.workflow.Workflow;

import java.io.File;
import java.util.Collection;

/** The installed workflows of the workbench (the plug-in provides the implementation). */
public interface WorkflowManager {
    Collection<InstallableWorkflow> getWorkflows();

    Collection<InstallableWorkflow> getCustomWorkflows();

    Collection<InstallableWorkflow> getPreInstalledWorkflows();

    Workflow getWorkflow(String id);

    WorkflowLocation getLocation(Workflow workflow);

    WorkflowInformation getWorkflowInformation(Workflow workflow);

    boolean isLocallyWriteable();

    WorkflowInstallation installWorkflow(File cpwFile, Activity activity, PersistenceContainer bundledDataInsertionPoint);

    void uninstallWorkflow(Workflow workflow);

    void workflowRemoved(Workflow workflow);

    boolean renameWorkflow(Workflow workflow, String newName);

    /** Applies a migration (a WorkflowMigration) to the workflow; true when the migrated workflow was saved. */
    boolean migrateWorkflow(Object migration, Workflow workflow);

    void configured(Workflow workflow);

    boolean requiresConfiguration(Workflow workflow);

    Collection<WorkflowManagerValidationObject> validate(Workflow workflow);

    Collection<WorkflowManagerValidationObject> validateIgnoreParameters(Workflow workflow);

    void addWorkflowChangeListener(WorkflowChangeListener listener);

    void removeWorkflowChangeListener(WorkflowChangeListener listener);

    void workflowActionGroupRegistered(Collection<? extends WorkflowActionGroup> actionGroups);
}
