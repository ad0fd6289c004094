// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow.refdata;

/** Switches of the workflow reference data features; reference data sets are chosen when a workflow is run. */
public final class WorkflowReferenceDataFlags {
    private WorkflowReferenceDataFlags() {
    }

    public static boolean isReferenceDataSelectionDuringWorkflowExecution() {
        return true;
    }

    public static boolean isWorkflowRoleOnObjectSelector() {
        return false;
    }

    public static boolean isWorkflowRoleExtraFieldOnParameters() {
        return false;
    }

    public static boolean isWorkflowRoleExtraFieldOnWorkflowInput() {
        return false;
    }

    public static boolean isSkipWorkflowInputMappingIfOnlyOneInputElement() {
        return true;
    }

    public static boolean isSelectNoDataSetOverridesLastUsed() {
        return false;
    }

    public static boolean isApplyDataSetToUnlockedParameters() {
        return false;
    }

    public static boolean isRequireDataSetAlsoCoversUnlockedParameters() {
        return false;
    }

    public static boolean isAllowNoValueForOptionalInputsWithRoles() {
        return true;
    }

    public static boolean isInferRoleByPathForEditableWorkflows() {
        return false;
    }

    public static boolean isSupportWorkflowInputNameAsRole() {
        return false;
    }

    /** Marker only: nothing to check here. */
    public static void assertOnlyDownloadableReferenceDataInInstallableWorkflows() {
    }
}
