// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.control.validate;

public abstract class ControlWorkflowValidationRegistry {
    private static final java.util.List<ValidIteratableAlgoDefinition> ITERATABLE = new java.util.concurrent.CopyOnWriteArrayList<>();

    // Registers a tool (and optionally only some of its output channels) as a valid upstream of Iterate.
    public static void registerIteratableAlgo(ValidIteratableAlgoDefinition definition) {
        ITERATABLE.add(definition);
    }

    public static java.util.List<ValidIteratableAlgoDefinition> getIteratableAlgos() {
        return java.util.Collections.unmodifiableList(ITERATABLE);
    }
}
