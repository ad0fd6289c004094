/*
 * Mirrors the DNA restrictor but keeps only protein pattern HMMs. It reads the frequency array
 * length of the first sub-model in state 2 and stores it on the dialog. The object is accepted
 * when the superclass allows it and that stored length equals 20.
 */
package com.zalvevio.progene.algorithms.patternDiscovery;

import com.zalvevio.api.clc.algorithms.newhmm.hmm.HmmIF;
import com.zalvevio.api.clc.algorithms.newhmm.models.CompoundModel;
import com.zalvevio.api.clc.algorithms.newhmm.models.SingleFrequencyModel;
import com.zalvevio.api.clc.datatypes.hmm.PatternHmmObject;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.icon.ClcIcon;

/**
 * Accepts only pattern HMMs whose emission frequencies have twenty entries (amino acids).
 */
class ProteinHmmRestrictor extends MultiSelectClassRestrictor {

    /**
     * Shared dialog holding frequencyLength, written here before the superclass check runs.
     */
    final PatternDiscoveryDialog pdm;

    ProteinHmmRestrictor(PatternDiscoveryDialog pdm, Class[] aClass, String s, ClcIcon clcIcon, int i) {
        super(aClass, s, clcIcon, i);
        this.pdm = pdm;
    }

    @Override
    public boolean canAddObject(ClcObject[] clcobjects, ClcObject clcobject) {
        if (clcobject instanceof PatternHmmObject) {
            HmmIF hmmif = ((PatternHmmObject) clcobject).getHmm();
            CompoundModel compoundmodel = (CompoundModel) hmmif.getState(2).getModel();
            SingleFrequencyModel singlefrequencymodel = (SingleFrequencyModel) compoundmodel.getModels()[0];
            // The size is stored even when the superclass later rejects this object.
            pdm.frequencyLength = singlefrequencymodel.getFrequency().length;
        }

        if (super.canAddObject(clcobjects, clcobject) == false)
            return false;
        // For non-HMM objects this value comes from an earlier call, not from the object itself.
        int frequencyLength = pdm.frequencyLength;
        if (frequencyLength == 20)
            return true;
        return false;
    }
}
