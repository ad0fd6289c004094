// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.validate;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WorkflowValidationAddOnRegistry {
    private static final List<WorkflowValidationAddOn> ADD_ONS = new CopyOnWriteArrayList<>();
    private static final List<WorkflowConnectionValidationAddOn> CONNECTION_ADD_ONS = new CopyOnWriteArrayList<>();

    private WorkflowValidationAddOnRegistry() {
    }

    public static void registerValidationAddOn(WorkflowValidationAddOn addOn) {
        ADD_ONS.add(addOn);
    }

    public static void registerConnectionValidationAddOn(WorkflowConnectionValidationAddOn addOn) {
        CONNECTION_ADD_ONS.add(addOn);
    }

    public static Collection<WorkflowValidationAddOn> getValidationAddOns() {
        return Collections.unmodifiableList(ADD_ONS);
    }

    public static Collection<WorkflowConnectionValidationAddOn> getConnectionValidationAddOns() {
        return Collections.unmodifiableList(CONNECTION_ADD_ONS);
    }
}
