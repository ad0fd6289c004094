// Stand-in for the absent workbench host.
package com.zalvevio.api.free.workbench;

import com.zalvevio.api.base.workflow.InstallableWorkflow;
import com.zalvevio.api.base.workflow.Workflow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The outcome of installing a workflow: installed, failed, a duplicate of an installed one, or still in progress. */
public final class WorkflowInstallation {
    /** Where an installation runs. */
    public enum Location {
        LOCAL("locally"), REMOTE("on a remote workbench"), SERVER("on the server");

        private final String description;

        Location(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    private final boolean success;
    private final List<String> errors;
    private final InstallableWorkflow workflow;
    private final Workflow duplicate;
    private final boolean sameVersion;
    private final Location location;

    private WorkflowInstallation(boolean success, List<String> errors, InstallableWorkflow workflow, Workflow duplicate,
            boolean sameVersion, Location location) {
        this.success = success;
        this.errors = errors == null ? new ArrayList<>() : new ArrayList<>(errors);
        this.workflow = workflow;
        this.duplicate = duplicate;
        this.sameVersion = sameVersion;
        this.location = location;
    }

    public static WorkflowInstallation success(InstallableWorkflow workflow) {
        return new WorkflowInstallation(true, null, workflow, null, false, Location.LOCAL);
    }

    public static WorkflowInstallation failed(String error) {
        return new WorkflowInstallation(false, Collections.singletonList(error), null, null, false, null);
    }

    public static WorkflowInstallation failed(List<String> errors) {
        return new WorkflowInstallation(false, errors, null, null, false, null);
    }

    /** A workflow with the same id is installed already (sameVersion: in the same version). */
    public static WorkflowInstallation duplicate(List<String> messages, boolean sameVersion, Workflow duplicate) {
        return new WorkflowInstallation(false, messages, null, duplicate, sameVersion, null);
    }

    /** The installation goes on in a background process at the given location. */
    public static WorkflowInstallation process(Location location) {
        return new WorkflowInstallation(false, null, null, null, false, location);
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isDuplicate() {
        return duplicate != null;
    }

    public Workflow getDuplicate() {
        return duplicate;
    }

    /** For a duplicate: whether the installed workflow has the same version. */
    public boolean isSameVersion() {
        return sameVersion;
    }

    public InstallableWorkflow getWorkflow() {
        return workflow;
    }

    public Location getLocation() {
        return location;
    }

    public List<String> errors() {
        return new ArrayList<>(errors);
    }
}
