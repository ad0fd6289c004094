// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.newhmm.models;

import com.zalvevio.api.clc.algorithms.newhmm.dataobject.CompoundSequentialDataObject;
import com.zalvevio.api.clc.algorithms.newhmm.dataobject.SequentialDataObject;

/** Emits on several parallel tracks at once: component i scores track i of a compound data object. */
public class CompoundModel extends ProbabilityProviderModelDescription {
    private final ProbabilityProviderModelDescription[] models;

    public CompoundModel(ProbabilityProviderModelDescription[] models) {
        this.models = models;
    }

    public ProbabilityProviderModelDescription[] getModels() {
        return models;
    }

    private SequentialDataObject track(SequentialDataObject data, int i) {
        return data instanceof CompoundSequentialDataObject ? ((CompoundSequentialDataObject) data).getDataObject(i) : data;
    }

    @Override
    public double getProbability(SequentialDataObject data, int pos, double multiplier) {
        double p = 1.0;
        for (int i = 0; i < models.length; i++) {
            p *= models[i].getProbability(track(data, i), pos, multiplier);
        }
        return p;
    }

    @Override
    public void expMaxAdd(SequentialDataObject data, int pos, double count) {
        for (int i = 0; i < models.length; i++) {
            models[i].expMaxAdd(track(data, i), pos, count);
        }
    }

    @Override
    public void expMaxClear() {
        for (ProbabilityProviderModelDescription m : models) {
            m.expMaxClear();
        }
    }

    @Override
    public void expMaxUpdate() {
        for (ProbabilityProviderModelDescription m : models) {
            m.expMaxUpdate();
        }
    }
}
