// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.parameter.keys;

/** How a parameter behaves in workflows. */
public class WorkflowSettingsForKey {
    private String description;
    private boolean editableLabel = true;
    private boolean ignoreAtConfigure;
    private boolean ignoreAtRuntime;
    private boolean unlockedInWorkflowsByDefault;
    private boolean alwaysLockedInWorkflows;
    private boolean hideLabel;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEditableLabel() {
        return editableLabel;
    }

    public void setEditableLabel(boolean editableLabel) {
        this.editableLabel = editableLabel;
    }

    public boolean isIgnoreAtConfigure() {
        return ignoreAtConfigure;
    }

    public void setIgnoreAtConfigure(boolean ignoreAtConfigure) {
        this.ignoreAtConfigure = ignoreAtConfigure;
    }

    public boolean isIgnoreAtRuntime() {
        return ignoreAtRuntime;
    }

    public void setIgnoreAtRuntime(boolean ignoreAtRuntime) {
        this.ignoreAtRuntime = ignoreAtRuntime;
    }

    public boolean isUnlockedInWorkflowsByDefault() {
        return unlockedInWorkflowsByDefault;
    }

    public void setUnlockedInWorkflowsByDefault(boolean unlocked) {
        this.unlockedInWorkflowsByDefault = unlocked;
    }

    public boolean isAlwaysLockedInWorkflows() {
        return alwaysLockedInWorkflows;
    }

    public void setAlwaysLockedInWorkflows(boolean alwaysLocked) {
        this.alwaysLockedInWorkflows = alwaysLocked;
    }

    public boolean isHideLabel() {
        return hideLabel;
    }

    public void setHideLabel(boolean hideLabel) {
        this.hideLabel = hideLabel;
    }
}
