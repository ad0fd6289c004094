// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide.dialogaddon;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the add-ons other plug-ins register for the guide dialog. */
public final class WorkflowGuideDialogAddOnRegistry {
    private static final List<WorkflowGuideDialogActionAddOn> ACTION_ADD_ONS = new CopyOnWriteArrayList<>();
    private static final List<WorkflowGuideDialogLeftSideAddOn> LEFT_SIDE_ADD_ONS = new CopyOnWriteArrayList<>();

    private WorkflowGuideDialogAddOnRegistry() {
    }

    public static void registerActionAddOn(WorkflowGuideDialogActionAddOn addOn) {
        ACTION_ADD_ONS.add(addOn);
    }

    public static void registerLeftSideAddOn(WorkflowGuideDialogLeftSideAddOn addOn) {
        LEFT_SIDE_ADD_ONS.add(addOn);
    }

    public static Collection<? extends WorkflowGuideDialogActionAddOn> getActionAddOns() {
        return Collections.unmodifiableList(ACTION_ADD_ONS);
    }

    public static Collection<? extends WorkflowGuideDialogLeftSideAddOn> getLeftSideAddOns() {
        return Collections.unmodifiableList(LEFT_SIDE_ADD_ONS);
    }
}
