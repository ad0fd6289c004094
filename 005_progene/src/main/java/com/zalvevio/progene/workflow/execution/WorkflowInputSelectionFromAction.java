package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.algorithm.ChannelDescription;
import com.zalvevio.api.base.algorithm.parameter.AlgoInputSelection;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.List;

/**
 * An implementation of AlgoInputSelection that does not make prior knowledge of any specific input selections.
 * isInputKnown always returns false, getAllInput returns null, getInputChannels returns the empty list, and
 * getInputOn throws IllegalArgumentExceptions
 */
final class WorkflowInputSelectionFromAction implements AlgoInputSelection {

    /**
     * Determines if input is known.
     * @return true when input is known, otherwise false.
     */
    @Override
    public boolean isInputKnown() {
        // No input is fixed while the step is set up from an action, so callers must treat every
        // selection here as undetermined.
        return false;
    }

    /**
     * Gets the set of objects belonging to the given input channel.
     * @param inputChannel The channel to retrieve data from.
     * @return The set of objects that is connected to the channel.
     */
    public ClcObject[] getInputOn(ChannelDescription<? extends ClcObject> inputChannel) {
        // getInputChannels lists no channels, so no channel can be known and every lookup fails.
        throw new IllegalArgumentException("Unknown channel " + inputChannel);
    }

    /**
     * Gets all the input channels.
     * @return All the input channels.
     */
    public List<ChannelDescription<? extends ClcObject>> getInputChannels() {
        return CreateList.of();
    }

    /**
     * Gets all the input to this workflow step. This cannot be reliably determined before running.
     * @return All the input to this workflow step.
     */
    @Override
    public ClcObject[] getAllInput() {
        // Callers must handle null here, not an empty array.
        return null;
    }

}
