// Stand-in for the absent workbench host.
package com.zalvevio.api.free.actions.framework.toolbar;

/** Helpers for ClipComponent implementations. */
public final class ClipBoardSupport {
    private ClipBoardSupport() {
    }

    /** The flag of the operation the id names; false for an unknown id. */
    public static boolean getCanDoOperation(boolean canCopy, boolean canCut, boolean canPaste, boolean canDelete,
            String actionID) {
        if (ClipBoardAction.KEYID_COPY.equals(actionID)) {
            return canCopy;
        }
        if (ClipBoardAction.KEYID_CUT.equals(actionID)) {
            return canCut;
        }
        if (ClipBoardAction.KEYID_PASTE.equals(actionID)) {
            return canPaste;
        }
        if (ClipBoardAction.KEYID_DELETE.equals(actionID)) {
            return canDelete;
        }
        return false;
    }
}
