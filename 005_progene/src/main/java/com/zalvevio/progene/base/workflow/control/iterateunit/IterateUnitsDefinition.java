package com.zalvevio.progene.base.workflow.control.iterateunit;

import com.zalvevio.api.base.workflow.WorkflowElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * An Iterate element (for a tandem Iterate: one of its channels) with the workflow inputs it
 * iterates over and the Iterates nested in its loop.
 */
public final class IterateUnitsDefinition {

    private final WorkflowElement controlElement;
    private final Integer tandemChannelIndex;
    private final List<WorkflowElement> inputElements;
    private final List<IterateUnitsDefinition> nested = new ArrayList<>();

    IterateUnitsDefinition(WorkflowElement controlElement, Integer tandemChannelIndex, List<WorkflowElement> inputElements) {
        this.controlElement = controlElement;
        this.tandemChannelIndex = tandemChannelIndex;
        this.inputElements = inputElements;
    }

    void addNested(IterateUnitsDefinition definition) {
        nested.add(definition);
    }

    public WorkflowElement getOriginalControlElement() {
        return controlElement;
    }

    /** The channel of a tandem Iterate this definition is for; null for a one-channel Iterate. */
    public Integer getTandemChannelIndex() {
        return tandemChannelIndex;
    }

    /** The workflow inputs whose objects flow into this channel of the Iterate. */
    public Collection<WorkflowElement> getOriginalWorkflowInputElements() {
        return Collections.unmodifiableList(inputElements);
    }

    public Collection<IterateUnitsDefinition> getNested() {
        return Collections.unmodifiableList(nested);
    }

    public String getCaption() {
        return tandemChannelIndex == null ? controlElement.getName() : controlElement.getName() + " (" + (tandemChannelIndex + 1) + ")";
    }

    @Override
    public String toString() {
        return getCaption();
    }
}
