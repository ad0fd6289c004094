// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.newhmm.hmm;

import com.zalvevio.api.clc.algorithms.newhmm.models.ModelDescription;
import com.zalvevio.api.clc.algorithms.newhmm.models.NullModel;

/** An HMM state; its model is silent, emitting, or a sub-HMM. A locked state's model is kept by EM. */
public class NewHmmState {
    private final ModelDescription model;
    private boolean expMaxLocked;

    /** A silent state. */
    public NewHmmState() {
        this(new NullModel());
    }

    public NewHmmState(ModelDescription model) {
        this.model = model;
    }

    public ModelDescription getModel() {
        return model;
    }

    public boolean isExpMaxLocked() {
        return expMaxLocked;
    }

    public void setExpMaxLocked(boolean expMaxLocked) {
        this.expMaxLocked = expMaxLocked;
    }
}
