// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.newhmm.models;

import com.zalvevio.api.clc.algorithms.newhmm.dataobject.SequentialDataObject;

/** An emitting model: gives the probability of the data at one position and collects expected counts for EM. */
public abstract class ProbabilityProviderModelDescription extends ModelDescription {
    /** Emission probability of the data at pos, each component scaled by multiplier. */
    public abstract double getProbability(SequentialDataObject data, int pos, double multiplier);

    /** Adds an expected count for the data at pos. */
    public abstract void expMaxAdd(SequentialDataObject data, int pos, double count);

    public abstract void expMaxClear();

    public abstract void expMaxUpdate();
}
