// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.hmm;

import com.zalvevio.api.clc.algorithms.newhmm.hmm.HmmIF;
import com.zalvevio.api.free.datatypes.ClcObject;

/** A stored pattern-discovery HMM. */
public class PatternHmmObject extends ClcObject {
    private final HmmIF hmm;

    public PatternHmmObject(HmmIF hmm) {
        this.hmm = hmm;
    }

    public HmmIF getHmm() {
        return hmm;
    }

    @Override
    public ClcObject createObject() {
        return copyBaseInto(new PatternHmmObject(hmm));
    }
}
