// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.control;

/** Marker calls at places that rely on properties of the control flow elements; they check nothing. */
public final class ControlWorkflowAsserts {
    private ControlWorkflowAsserts() {
    }

    public static void assertCannotConnectToOutput() {
    }

    public static void assertPerInputElementIsByName() {
    }

    public static void assertSimpleIterateMimicsPerInputElement() {
    }

    public static void assertNoParallelIterationsWhenUpstreamDefined() {
    }
}
