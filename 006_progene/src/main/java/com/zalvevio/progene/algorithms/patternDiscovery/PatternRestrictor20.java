/*
 * Limits what a multi-select dialog accepts to objects the base restrictor allows whose alphabet
 * size, as recorded on the panel, is 20. Each pattern HMM offered writes the length of its first
 * frequency table into panel.alphabetSize before the base check, even if it is then refused. Other
 * object types are judged by whatever size the panel already holds, so whether they are accepted
 * depends on the HMM offered before them.
 */
package com.zalvevio.progene.algorithms.patternDiscovery;

import com.zalvevio.api.clc.algorithms.newhmm.hmm.HmmIF;
import com.zalvevio.api.clc.algorithms.newhmm.models.CompoundModel;
import com.zalvevio.api.clc.algorithms.newhmm.models.SingleFrequencyModel;
import com.zalvevio.api.clc.datatypes.hmm.PatternHmmObject;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.icon.ClcIcon;

class PatternRestrictor20 extends MultiSelectClassRestrictor {
    final PatternDiscoveryPanel panel;


    PatternRestrictor20(PatternDiscoveryPanel panel, Class[] classes, String text, ClcIcon clcIcon, int i) {
        super(classes, text, clcIcon, i);
        this.panel = panel;
    }

    // Pattern HMMs first store their alphabet size on the panel; only a size of 20 is accepted.
    @Override
    public boolean canAddObject(ClcObject[] objects, ClcObject object) {
        boolean flag = PatternDiscoveryPanel.flagSet;
        int value = object instanceof PatternHmmObject ? 1 : 0;
        if (!flag) {
            if (value != 0) {
                PatternHmmObject patternHmmObject = (PatternHmmObject)object;
                HmmIF hmmIF = patternHmmObject.getHmm();
                // State 2 must hold a CompoundModel whose first member is a SingleFrequencyModel;
                // any other shape throws ClassCastException.
                CompoundModel compoundModel = (CompoundModel)hmmIF.getState(2).getModel();
                SingleFrequencyModel singleFrequencyModel = (SingleFrequencyModel)compoundModel.getModels()[0];
                // Written before the base check, so a refused HMM still changes the size the panel
                // holds.
                this.panel.alphabetSize = singleFrequencyModel.getFrequency().length;
            }
            value = super.canAddObject(objects, object) ? 1 : 0;
        }
        if (!flag) {
            if (value == 0) {
                return false;
            }
            // For an object that is not a pattern HMM this is the size left by an earlier call, 0
            // if none has set it.
            value = this.panel.alphabetSize;
        }
        if (flag) {
            return value != 0;
        }
        return value == 20;
    }
}
